package com.garlavo.android.common.parser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garlavo.ahl.library.util.ExceptionUtil;
import com.garlavo.android.common.parser.exception.ParserException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonParserTest {
    static class Team { String id; }

    /** SplashActivity's geo rule: Android's org.json message for a page must hold ERROR_JSON_CONVENT_FAILED. */
    @Test public void pageThatIsNotJsonGivesParserExceptionCausedByJsonException() {
        try {
            CommonParser.parseFromString("<html><body>Access denied</body></html>", new Team());
            fail();
        } catch (ParserException e) {
            assertTrue(e.getCause() instanceof JSONException);
            assertFalse(ExceptionUtil.ERROR_JSON_CONVENT_FAILED.isEmpty());
            assertTrue(e.getCause().getMessage().contains(ExceptionUtil.ERROR_JSON_CONVENT_FAILED));
        }
    }
}
