package syrorel.dconproject.viewStatus;

// Placeholder while the class is written.
public class ViewStatus extends android.app.Activity {}
