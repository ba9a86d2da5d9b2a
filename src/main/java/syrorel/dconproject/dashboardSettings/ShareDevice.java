package syrorel.dconproject.dashboardSettings;

// Placeholder while the class is written.
public class ShareDevice extends android.app.Activity {}
