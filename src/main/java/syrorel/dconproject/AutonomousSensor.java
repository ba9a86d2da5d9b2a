package syrorel.dconproject;

// Placeholder while the class is written.
public class AutonomousSensor extends android.app.Activity {}
