package syrorel.dconproject.modeSetting.fertilizer;

// Placeholder while the class is written.
public class FertilizerValveDisplay extends android.app.Activity {}
