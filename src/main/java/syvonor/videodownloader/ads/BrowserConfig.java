/*
 * A mutable bag of flags that BrowserSdk.init keeps by reference, so a change made after init is
 * still seen by later reads. Every setter returns this, so a whole config can be built in one
 * chained expression. Only three fields have getters: Logger reads the log flag and
 * BrowserSdk.init reads the auto-start flag. All flags start false except exitAdEnabled.
 */
package syvonor.videodownloader.ads;

/**
 * Settings handed to BrowserSdk.init, set with chained setters.
 */
public class BrowserConfig {

    private boolean enabled;
    private boolean debug;
    /**
     * Stored as given; no range is enforced.
     */
    private float sampleRate;
    private boolean crashReportEnabled;
    private boolean logEnabled;
    private boolean autoStart;
    private boolean sessionTracking;
    private boolean networkMonitor;
    private boolean strictMode;
    private boolean uploadEnabled;
    /**
     * The only field with an initialiser, and no setter changes it, so every config reports true.
     */
    private boolean exitAdEnabled = true;

    public BrowserConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public BrowserConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public BrowserConfig setSampleRate(float sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public BrowserConfig setCrashReportEnabled(boolean crashReportEnabled) {
        this.crashReportEnabled = crashReportEnabled;
        return this;
    }

    /**
     * Logger reads this on every call, so switching it on the held config takes effect at once.
     */
    public BrowserConfig setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    /**
     * When true, BrowserSdk.init starts a gift refresh immediately after setting up the app wall.
     */
    public BrowserConfig setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public BrowserConfig setSessionTracking(boolean sessionTracking) {
        this.sessionTracking = sessionTracking;
        return this;
    }

    public BrowserConfig setNetworkMonitor(boolean networkMonitor) {
        this.networkMonitor = networkMonitor;
        return this;
    }

    public BrowserConfig setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
        return this;
    }

    public BrowserConfig setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
        return this;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    /**
     * Whether leaving through the rate dialog asks for the exit interstitial.
     */
    public boolean isExitAdEnabled() {
        return exitAdEnabled;
    }
}
