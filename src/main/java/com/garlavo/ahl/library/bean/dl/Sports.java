package com.garlavo.ahl.library.bean.dl;

import java.util.ArrayList;

/**
 * The DL feed: {"teams":[...]}, filled by CommonParser by field name.
 */
public class Sports {

    private ArrayList<Team> teams;

    public ArrayList<Team> getTeams() {
        return teams;
    }

    public static class Team {
        private String id;
        private String name;
    }
}
