/*
 * Checks that Lotus.invoke gives an object for an interface marked with @LotusImpl. When the named
 * implementation is found, calls reach it; when it is not, each method answers its @DefaultReturn
 * text converted to its return type, and a primitive without one answers zero. In both cases
 * hashCode answers 0. EnglishGreeter implements nothing, yet its greeting comes back through
 * Greeter.
 */
package com.renvozo.library.lotus;

import static org.junit.Assert.assertEquals;

import com.renvozo.library.lotus.base.LotusImpl;
import com.renvozo.library.lotus.process.DefaultReturn;
import com.renvozo.library.lotus.process.Lotus;

import org.junit.Test;

public class LotusTest {

    @LotusImpl("GreeterImpl")
    public interface Greeter {
        @DefaultReturn("none")
        String greet(String name);
    }

    /** Its implementation in lotus.data is a class that is not there (the app's, outside the build). */
    @LotusImpl("LoginImpl")
    public interface Login {
        @DefaultReturn("false")
        boolean isLogin();

        @DefaultReturn("7")
        int count();

        long lastLoginTime();
    }

    public static class EnglishGreeter {
        public String greet(String name) {
            return "hello " + name;
        }
    }

    @Test
    public void interfaceResolvesToTheImplementationNamedInLotusData() {
        Greeter greeter = Lotus.getInstance().invoke(Greeter.class);
        assertEquals("hello ann", greeter.greet("ann"));
        assertEquals(0, greeter.hashCode());
    }

    @Test
    public void missingImplementationAnswersTheDefaultReturns() {
        Login login = Lotus.getInstance().invoke(Login.class);
        assertEquals(false, login.isLogin());
        assertEquals(7, login.count());
        // Without a default, a primitive answers zero instead of throwing.
        assertEquals(0L, login.lastLoginTime());
        assertEquals(0, login.hashCode());
    }
}
