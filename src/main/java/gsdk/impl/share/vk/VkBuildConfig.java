/*
 * Holds fixed build constants for this share module: non-debug release build, i18n flavor, version
 * name 4.1.13, version code -1.
 */
package gsdk.impl.share.vk;

public final class VkBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bytedance.ttgame.module.share.impl.vk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "i18n";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "4.1.13";
}
