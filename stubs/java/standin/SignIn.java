package standin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Stand-in for the main application's sign-in: a form with user name and password whose OK writes
 * the record stores the widget reads (TwitterUser, TwitterSettings with the defaults, an empty
 * TwitterData), then ends.
 */
public class SignIn extends MIDlet implements CommandListener {

	private final TextField user = new TextField("User name", "", 40, TextField.ANY);
	private final TextField password = new TextField("Password", "", 40, TextField.PASSWORD);
	private final Command ok = new Command("OK", Command.OK, 1);

	protected void startApp() {
		Form form = new Form("Sign in");
		form.append(user);
		form.append(password);
		form.addCommand(ok);
		form.setCommandListener(this);
		Display.getDisplay(this).setCurrent(form);
	}

	public void commandAction(Command c, Displayable d) {
		try {
			write("TwitterUser", new byte[][] { user.getString().getBytes("UTF-8"), password.getString().getBytes("UTF-8") });
			byte[] trend = "null".getBytes("UTF-8");
			byte[] settings = new byte[8 + trend.length];
			// range 2, useLocation 1, 0, 0, autoUpdates 1, standbyId 0, updateRate 5, useKilometers 1
			byte[] head = { 2, 1, 0, 0, 1, 0, 5, 1 };
			System.arraycopy(head, 0, settings, 0, 8);
			System.arraycopy(trend, 0, settings, 8, trend.length);
			write("TwitterSettings", new byte[][] { settings });
			write("TwitterData", new byte[][] { new byte[4] });
			System.out.println("SignIn: signed in as " + user.getString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDestroyed();
	}

	private static void write(String name, byte[][] records) throws Exception {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			// not there yet
		}
		RecordStore r = RecordStore.openRecordStore(name, true);
		for (int i = 0; i < records.length; i++) {
			r.addRecord(records[i], 0, records[i].length);
		}
		r.closeRecordStore();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
