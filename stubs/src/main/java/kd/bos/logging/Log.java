// Stand-in for the host platform's logger: prints each line to standard error.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg, Object... args) {
        for (Object arg : args) {
            msg = msg.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        System.err.println(name + " " + msg);
    }

    public void error(String msg, Throwable e) {
        info(msg + " " + e);
    }
}
