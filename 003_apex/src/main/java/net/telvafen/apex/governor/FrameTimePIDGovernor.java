package net.telvafen.apex.governor;

/**
 * Closed-Loop Frame-Time PID Governor (Proportional-Integral-Derivative).
 * Computes a scale factor from the difference between target and measured frame time.
 */
public final class FrameTimePIDGovernor {
    private final double kp;
    private final double ki;
    private final double kd;

    private double integral = 0.0;
    private double lastError = 0.0;

    // The currently applied optimization scale factor (0.1 to 1.0)
    private double currentScale = 1.0;

    public FrameTimePIDGovernor() {
        this(0.6, 0.1, 0.05);
    }

    /**
     * Gains are stored as given, with no range or sign check.
     */
    public FrameTimePIDGovernor(double kp, double ki, double kd) {
        this.kp = kp;
        this.ki = ki;
        this.kd = kd;
    }

    /**
     * Updates the PID loop based on measured frame time and target frame time.
     * @param measuredMs Measured frame time in milliseconds.
     * @param targetMs Target frame time in milliseconds.
     * @return Calculated rendering scale factor (between 0.1 and 1.0).
     */
    public synchronized double update(double measuredMs, double targetMs) {
        // Positive error means the frame finished under target, which raises the scale.
        double error = targetMs - measuredMs;
        
        // Integral term with anti-windup limits
        integral += error;
        // Anti-windup clamp: the integral term can add at most ki*50 (5.0 with the defaults) to
        // the adjustment.
        integral = Math.max(-50.0, Math.min(50.0, integral));

        // Derivative term
        double derivative = error - lastError;
        lastError = error;

        // PID combined response
        double adjustment = (kp * error) + (ki * integral) + (kd * derivative);
        
        // Update current scale
        currentScale = currentScale + (adjustment * 0.01);
        currentScale = Math.max(0.1, Math.min(1.0, currentScale));

        return currentScale;
    }

    public double getCurrentScale() {
        return currentScale;
    }
}
