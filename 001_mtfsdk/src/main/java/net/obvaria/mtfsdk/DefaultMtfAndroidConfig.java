package net.obvaria.mtfsdk;

import net.obvaria.utils.SimpleLog;

/**
 * The config that MtfAndroidArmBridge uses when no MtfAndroidConfigProvider is found on the
 * classpath.
 */
public class DefaultMtfAndroidConfig implements MtfAndroidConfigProvider {
    /**
     * One feature extraction for each available processor.
     */
    @Override
    public int getConcurrency() {
        // availableProcessors() is never below 1 and can change while the JVM runs, so each call
        // may give a different concurrency.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Always true here; a provider found on the classpath can return false instead.
     */
    @Override
    public boolean needLive() {
        return true;
    }

    /**
     * One line for the start-up log: the provider's class name, its concurrency and needLive.
     */
    public static String toString(MtfAndroidConfigProvider config) {
        return SimpleLog.logString("{}[concurrency={},needLive={}]", config.getClass().getName(),
                config.getConcurrency(), config.needLive());
    }
}
