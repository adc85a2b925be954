/*
 * Shows error text in one shared Alert that lasts 3 seconds and then returns to the given screen;
 * init must supply the Display before the first show.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

final class ErrorLogger extends Alert {
	public static void init(Image image, Display d) {
		icon = image;
		display = d;
	}

	private ErrorLogger() {
		super("Error");
		setType(AlertType.ERROR);
		setTimeout(3000);
		// The icon is read only here, when the single instance is first built, so a later init
		// does not change it.
		setImage(icon);
	}

	public static void show(String string, Displayable d) {
		if (instance == null)
			instance = new ErrorLogger();
		instance.setString(string);
		display.setCurrent(instance, d);
	}

	private static Display display;
	private static Image icon;
	private static ErrorLogger instance = null;
}
