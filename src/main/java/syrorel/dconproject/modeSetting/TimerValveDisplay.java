package syrorel.dconproject.modeSetting;

// Placeholder while the class is written.
public class TimerValveDisplay extends android.app.Activity {}
