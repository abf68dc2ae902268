/*
 * Reports the engine's scaled screen width and height to scripts as static lookups.
 */
package JAVARuntime;

public class Screen {
	public static int getWidth() {
		return com.obdetix.tinyboxing.Engines.Engine.VOS.Screen.getScaledWidth();
	}

  public static int getHeight() {
    return com.obdetix.tinyboxing.Engines.Engine.VOS.Screen.getScaledHeigth();
  }
}
