package current;

import javax.microedition.midlet.MIDlet;

import unnamed.TitleCanvas;

public class RPGMIDlet extends MIDlet {

    public static RPGMIDlet instance;
    public PartyData party;
    public SaveState saveState;
    private TitleCanvas title;

    protected void startApp() {
        // Set first: the title screen's constructor shows itself on this MIDlet's display.
        instance = this;
        // startApp runs again after each pause; the title is made and started only once.
        if (title == null) {
            title = new TitleCanvas();
            new Thread(title).start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
