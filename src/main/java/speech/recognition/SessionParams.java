package speech.recognition;

import util.ArgChecker;

public class SessionParams {

    /**
     * Singleton instance
     */
    public static SessionParams instance;

    /**
     * Retrieve the instance of this class
     * @return The Singleton instance of SessionParams
     */
    public static SessionParams getInstance() {
        if (instance == null) {
            instance = new SessionParams();
        }
        return instance;
    }

    /**
     * Returns whatever ArgChecker.check gives for this key and value.
     */
    public Object record(String key, Object value) {
        return ArgChecker.check(key, value);
    }

}
