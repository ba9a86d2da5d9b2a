package syrorel.dconproject.dashboardSettings;

// Placeholder while the class is written.
public class ViewOTP extends android.app.Activity {}
