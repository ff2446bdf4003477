/*
 * Robolectric tests that check the built app's manifest values and resources. The tests cover the
 * package, label, icons and theme, and that every generated R id maps back to its own type and
 * name. Drawables, mipmaps and raw files must actually load, theme attributes must resolve to the
 * expected resources, and settings are looked up by name. assertTheme and the setting/id helpers
 * are shared by the tests that use them.
 */
package space.brisalio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.util.TypedValue;
import java.io.InputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  /**
   * Robolectric supplies the application, so both fields are ready before any test method runs.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private final Resources res = app.getResources();

  @Test
  public void startsFromTheManifest() {
    ApplicationInfo info = app.getApplicationInfo();
    assertEquals("space.brisalio.mobile", app.getPackageName());
    assertEquals("mobile", app.getPackageManager().getApplicationLabel(info).toString());
    assertEquals(R.mipmap.ic_launcher, info.icon);
    assertEquals(R.mipmap.ic_launcher_round, info.roundIconRes);
    assertEquals(R.style.AppTheme, info.theme);
  }

  @Test
  public void everyIdResolvesToItsTypeAndName() throws Exception {
    // Every nested R class (string, style, drawable, and so on) is walked, so a new resource type
    // is covered without changing this test.
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field field : type.getDeclaredFields()) {
        // R fields are static, so the receiver passed is null.
        int id = field.getInt(null);
        String name = field.getName();
        assertEquals(name, type.getSimpleName(), res.getResourceTypeName(id));
        // Style fields use underscores where the resource name has dots; for example,
        // Theme_App_SplashScreen is expected to resolve to the entry Theme.App.SplashScreen.
        assertEquals(type == R.style.class ? name.replace('_', '.') : name, res.getResourceEntryName(id));
        if (type == R.drawable.class || type == R.mipmap.class) {
          assertNotNull(name, res.getDrawable(id, null));
        } else if (type == R.raw.class) {
          // Opening and closing the stream is enough to prove the raw resource exists, because a
          // missing one throws.
          try (InputStream in = res.openRawResource(id)) {}
        }
      }
    }
  }

  @Test
  public void themesStyleTheWindowAndTheSplashScreen() {
    // Flat pairs: each attribute is followed by the resource id it must resolve to.
    int[] appTheme = {
      android.R.attr.windowBackground, R.color.activityBackground,
      android.R.attr.colorPrimary, R.color.colorPrimary,
      android.R.attr.editTextBackground, R.drawable.rn_edit_text_material
    };
    assertTheme(R.style.AppTheme, appTheme);
    // The splash theme must also carry every app-theme value, not only its own splash attributes.
    assertTheme(R.style.Theme_App_SplashScreen, appTheme);
    assertTheme(R.style.Theme_App_SplashScreen, new int[] {
      android.R.attr.windowSplashScreenBackground, R.color.splashscreen_background,
      android.R.attr.windowSplashScreenAnimatedIcon, R.drawable.splashscreen_logo
    });
  }

  private void assertTheme(int style, int[] attrsAndValues) {
    Resources.Theme theme = res.newTheme();
    theme.applyStyle(style, true);
    // Stepping by two keeps each attribute at an even index and its expected id at the next odd
    // index.
    for (int i = 0; i < attrsAndValues.length; i += 2) {
      TypedValue value = new TypedValue();
      // Passing true follows references, so resourceId is the final resource rather than an
      // intermediate attribute.
      theme.resolveAttribute(attrsAndValues[i], value, true);
      assertEquals(res.getResourceEntryName(attrsAndValues[i]), attrsAndValues[i + 1], value.resourceId);
    }
  }

  @Test
  public void settingsAreReadByName() {
    assertEquals("localhost", setting("react_native_dev_server_ip"));
    assertEquals(8081, res.getInteger(id("react_native_dev_server_port", "integer")));
    assertEquals("contain", setting("expo_splash_screen_resize_mode"));
    assertEquals("automatic", setting("expo_system_ui_user_interface_style"));
    for (String key : new String[] {"gcm_defaultSenderId", "google_api_key", "google_app_id",
        "google_crash_reporting_api_key", "google_storage_bucket", "project_id"}) {
      assertEquals(key, "", setting(key));
    }
  }

  private String setting(String name) {
    return res.getString(id(name, "string"));
  }

  private int id(String name, String type) {
    int id = res.getIdentifier(name, type, app.getPackageName());
    // getIdentifier returns 0 for an unknown name, so a missing setting fails here with its name
    // as the message.
    assertNotEquals(name, 0, id);
    return id;
  }
}
