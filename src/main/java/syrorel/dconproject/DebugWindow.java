package syrorel.dconproject;

// Placeholder while the class is written.
public class DebugWindow extends android.app.Activity {}
