/*
 * Holds and plays scripted lists of ScriptStep objects. load(sequence) fills one shared Vector
 * with the steps for a chosen sequence, picks touch or key variants from GameGraphics.touchMode,
 * and rewinds playback without starting it. Playback is driven from outside: next() starts the
 * list or skips a type 1 step, and tick() counts the current step's delay down and advances when
 * it reaches zero. Each advance makes the following step current, stores its delay as the
 * countdown, and passes every step whose type is not 0 to GameCanvas.instance.handleCommand. All
 * state is static and shared, so load() has to run before next() or tick() do anything, and a
 * later load() discards whatever list was playing.
 */
package valrotec;

import java.util.Vector;

/**
 * Only static members are declared, so there is one script for the whole class, and every caller
 * of load(), tick() and next() works on the same list and position.
 */
public final class TutorialScript {
    /**
     * Chooses between the two step variants inside load(); it is read again from GameGraphics on every
     * load, so this initial value never decides a branch.
     */
    private static boolean touchScript = true;
    /**
     * Step list for the sequence last passed to load(); load() empties and refills it, and only
     * advance() reads it, by index. It is empty until the first load().
     */
    private static Vector steps = new Vector();
    /**
     * Index of the current step. load() sets it to -1 so that the first advance() lands on 0. Its
     * initial value of 0 means next() does nothing until load() has run. After the last step it
     * keeps growing with each advance() while currentStep stays where it is.
     */
    private static int stepIndex = 0;
    /**
     * Ticks left before the current step ends. While it is 0, tick() does nothing; that is the
     * state right after load() and after any step whose delay is 0.
     */
    private static int delayTicks = 0;
    /**
     * Step most recently made current by advance(); it is null from load() until the list is
     * started. next() reads its type to decide whether skipping is allowed.
     */
    private static ScriptStep currentStep = null;
    /**
     * Built once in the static initializer from the same five values as the step that closes every
     * list built by load().
     */
    public static final ScriptStep IDLE_STEP;

    /**
     * Rebuilds the step list for one sequence and rewinds playback, but does not start it.
     * Sequences 1 to 4 each get their own list, and any other value, including 0 or a negative
     * number, gets the last list. Inside a branch the touchScript checks pick alternative runs of
     * steps, so the list length depends on the mode: sequence 1 holds 57 steps in the touch
     * variant and 69 in the key variant.
     */
    public static void load(int sequence) {
        // Read once per load, so a change to GameGraphics.touchMode while a list is playing only
        // takes effect at the next load().
        touchScript = GameGraphics.touchMode;

        // Sequence 1 has four touch/key branches, plus one group that only the touch mode adds.
        if (sequence == 1) {
            // Each branch clears the previous list first, so a load() during playback drops the
            // old steps instead of appending the new ones after them.
            steps.removeAllElements();
            // Requests a collection so the dropped steps can be reclaimed before the new ones are
            // allocated; the order and content of playback do not depend on it.
            System.gc();
            // Every branch of load() opens with a step built from these same values, so each
            // sequence begins identically once next() starts it.
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 45));
            steps.addElement(new ScriptStep((byte) 1, (byte) 0, (byte) 0, (byte) 1, (byte) 0));
            
            // The touch run here adds 15 steps and the key run 30, the largest length difference
            // between the two variants of this sequence.
            if (touchScript) {
                steps.addElement(new ScriptStep((byte) 1, (byte) 1, (byte) 0, (byte) 1, (byte) 0));
                steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 15));
                steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 0, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 3, (byte) 0, (byte) 1, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 1, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 2, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 3, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 3, (byte) 0, (byte) 4, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 4, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 3, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 5, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 3, (byte) 0, (byte) 5, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 5, (byte) 4, (byte) 10));
                steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 5, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 6, (byte) 3, (byte) 10));
            } else {
                // Key variant of the opening run. Its steps use different first values from the
                // touch run, so the game receives different steps depending on the mode.
                steps.addElement(new ScriptStep((byte) 1, (byte) 39, (byte) 0, (byte) 1, (byte) 0));
                steps.addElement(new ScriptStep((byte) 1, (byte) 40, (byte) 0, (byte) 1, (byte) 0));
                steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 20));
                steps.addElement(new ScriptStep((byte) 18, (byte) 0, (byte) 1, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 18, (byte) 0, (byte) 1, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 18, (byte) 0, (byte) 1, (byte) 4, (byte) 10));
                steps.addElement(new ScriptStep((byte) 18, (byte) 0, (byte) 0, (byte) 4, (byte) 10));
                steps.addElement(new ScriptStep((byte) 18, (byte) 0, (byte) 0, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 20));
                steps.addElement(new ScriptStep((byte) 1, (byte) 41, (byte) 0, (byte) 1, (byte) 0));
                steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 20));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 0, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 1, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 1, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 2, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 20));
                steps.addElement(new ScriptStep((byte) 18, (byte) 0, (byte) 3, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 3, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 3, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 4, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 4, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 20));
                steps.addElement(new ScriptStep((byte) 18, (byte) 0, (byte) 5, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 18, (byte) 0, (byte) 5, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 5, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 5, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 5, (byte) 4, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 5, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 6, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 20));
            }

            // Shared by both variants; only the blocks guarded by touchScript differ between
            // them.
            steps.addElement(new ScriptStep((byte) 1, (byte) 2, (byte) 0, (byte) 1, (byte) 0));
            if (touchScript) {
                steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 6, (byte) 6, (byte) 10));
                steps.addElement(new ScriptStep((byte) 3, (byte) 0, (byte) 6, (byte) 6, (byte) 10));
                steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 6, (byte) 7, (byte) 10));
                steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 6, (byte) 8, (byte) 10));
                steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 6, (byte) 7, (byte) 10));
                steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 5, (byte) 7, (byte) 10));
            } else {
                steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 6, (byte) 6, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 6, (byte) 7, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 6, (byte) 8, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 6, (byte) 7, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 5, (byte) 7, (byte) 10));
            }

            steps.addElement(new ScriptStep((byte) 1, (byte) 3, (byte) 0, (byte) 1, (byte) 0));
            // The six steps between this one and the step built with the same first value and a
            // second value of 0 are added identically in both modes.
            steps.addElement(new ScriptStep((byte) 15, (byte) 1, (byte) 0, (byte) 0, (byte) 1));
            steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 5, (byte) 5, (byte) 5));
            steps.addElement(new ScriptStep((byte) 3, (byte) 0, (byte) 5, (byte) 5, (byte) 10));
            steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 6, (byte) 5, (byte) 10));
            steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 5, (byte) 5, (byte) 10));
            steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 6, (byte) 5, (byte) 10));
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 30));
            // Same first value as the step that opened this run, with 0 instead of 1 as the second
            // value.
            steps.addElement(new ScriptStep((byte) 15, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
            
            // A step with identical values is built again after the next run, and the branch just
            // below is the only mode-dependent part between the two.
            steps.addElement(new ScriptStep((byte) 17, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
            if (touchScript) {
                steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 1, (byte) 4, (byte) 5));
                steps.addElement(new ScriptStep((byte) 3, (byte) 0, (byte) 1, (byte) 4, (byte) 5));
                steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 1, (byte) 5, (byte) 5));
                steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 1, (byte) 6, (byte) 5));
                steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 1, (byte) 7, (byte) 20));
            } else {
                steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 1, (byte) 4, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 1, (byte) 5, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 1, (byte) 6, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 1, (byte) 7, (byte) 10));
            }

            // From here to the repeated step at the end of this run, the list is the same in both
            // modes.
            steps.addElement(new ScriptStep((byte) 15, (byte) 1, (byte) 0, (byte) 0, (byte) 1));
            steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 0, (byte) 4, (byte) 5));
            steps.addElement(new ScriptStep((byte) 3, (byte) 0, (byte) 0, (byte) 4, (byte) 10));
            steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 0, (byte) 5, (byte) 10));
            steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 0, (byte) 4, (byte) 10));
            steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 0, (byte) 5, (byte) 10));
            steps.addElement(new ScriptStep((byte) 17, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
            
            // A single step whose second value depends on the mode; its other four values match in
            // both variants.
            if (touchScript) {
                steps.addElement(new ScriptStep((byte) 1, (byte) 4, (byte) 0, (byte) 2, (byte) 0));
            } else {
                steps.addElement(new ScriptStep((byte) 1, (byte) 42, (byte) 0, (byte) 2, (byte) 0));
            }

            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 10));
            // Only the touch variant adds this group, so the key variant reaches the closing steps
            // sooner.
            if (touchScript) {
                // These three steps are the only ones in this sequence that the touch mode adds
                // without a key alternative. The first and the third differ only in their second
                // value.
                steps.addElement(new ScriptStep((byte) 16, (byte) 1, (byte) 0, (byte) 0, (byte) 1));
                steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 50));
                steps.addElement(new ScriptStep((byte) 16, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
            }

            // From here both variants end identically.
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 10));
            steps.addElement(new ScriptStep((byte) 7, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 30));
            steps.addElement(new ScriptStep((byte) 1, (byte) 5, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 6, (byte) 0, (byte) 1, (byte) 0));
            // Last step of this list. Once it is current, tick() moves on only if its delay is
            // positive, and next() only if its type is 1; otherwise playback stays here until the
            // next load().
            steps.addElement(new ScriptStep((byte) 13, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        } else if (sequence == 2) {
            // Sequence 2 uses the same opening step and closing step as sequence 1, with a single
            // touch/key branch in between.
            steps.removeAllElements();
            System.gc();
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 45));
            steps.addElement(new ScriptStep((byte) 1, (byte) 7, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 8, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 9, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 10, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 8, (byte) 0, (byte) 3, (byte) 0, (byte) 1));
            steps.addElement(new ScriptStep((byte) 1, (byte) 11, (byte) 0, (byte) 2, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 12, (byte) 0, (byte) 2, (byte) 0));
            
            // The touch run here has 7 steps against 8 in the key run, so the two variants of this
            // sequence differ in length by one.
            if (touchScript) {
                steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 3, (byte) 4, (byte) 5));
                steps.addElement(new ScriptStep((byte) 3, (byte) 0, (byte) 5, (byte) 4, (byte) 10));
                steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 5, (byte) 5, (byte) 10));
                steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 3, (byte) 6, (byte) 5));
                steps.addElement(new ScriptStep((byte) 3, (byte) 0, (byte) 3, (byte) 7, (byte) 10));
                steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 4, (byte) 7, (byte) 10));
                steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 4, (byte) 6, (byte) 10));
            } else {
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 3, (byte) 4, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 4, (byte) 4, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 5, (byte) 4, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 5, (byte) 5, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 3, (byte) 6, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 3, (byte) 7, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 4, (byte) 7, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 4, (byte) 6, (byte) 10));
            }
            // From here to the end, the steps are the same in both modes.
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 20));
            steps.addElement(new ScriptStep((byte) 9, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 40));
            steps.addElement(new ScriptStep((byte) 15, (byte) 1, (byte) 0, (byte) 0, (byte) 1));
            steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 3, (byte) 6, (byte) 5));
            steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 3, (byte) 2, (byte) 15));
            steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 3, (byte) 6, (byte) 15));
            steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 3, (byte) 2, (byte) 15));
            steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 3, (byte) 2, (byte) 15));
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 5));
            steps.addElement(new ScriptStep((byte) 17, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
            steps.addElement(new ScriptStep((byte) 1, (byte) 13, (byte) 0, (byte) 2, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 14, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 15, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 13, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        } else if (sequence == 3) {
            // Sequence 3 has two separate touch/key branches, each followed by steps that both
            // modes share.
            steps.removeAllElements();
            System.gc();
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 45));
            steps.addElement(new ScriptStep((byte) 1, (byte) 16, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 20));
            steps.addElement(new ScriptStep((byte) 8, (byte) 0, (byte) 2, (byte) 18, (byte) 1));
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 30));
            steps.addElement(new ScriptStep((byte) 1, (byte) 17, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 18, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 19, (byte) 0, (byte) 1, (byte) 0));
            
            // The touch run has 8 steps here against 10 in the key run.
            if (touchScript) {
                steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 2, (byte) 2, (byte) 5));
                steps.addElement(new ScriptStep((byte) 3, (byte) 0, (byte) 2, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 4, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 15));
                steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 3, (byte) 4, (byte) 5));
                steps.addElement(new ScriptStep((byte) 3, (byte) 0, (byte) 3, (byte) 5, (byte) 10));
                steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 2, (byte) 5, (byte) 10));
                steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 2, (byte) 4, (byte) 10));
            } else {
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 2, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 2, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 3, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 4, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 18, (byte) 0, (byte) 4, (byte) 4, (byte) 10));
                steps.addElement(new ScriptStep((byte) 18, (byte) 0, (byte) 3, (byte) 4, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 3, (byte) 4, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 3, (byte) 5, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 2, (byte) 5, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 2, (byte) 4, (byte) 10));
            }
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 15));
            steps.addElement(new ScriptStep((byte) 9, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 15));
            steps.addElement(new ScriptStep((byte) 1, (byte) 20, (byte) 0, (byte) 2, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 21, (byte) 0, (byte) 2, (byte) 0));
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 15));
            steps.addElement(new ScriptStep((byte) 8, (byte) 0, (byte) 3, (byte) 5, (byte) 1));
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 15));
            
            // Second branch of this sequence. Each mode adds four steps here, so only the earlier
            // branch changes the list length.
            if (touchScript) {
                steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 5, (byte) 2, (byte) 5));
                steps.addElement(new ScriptStep((byte) 3, (byte) 0, (byte) 5, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 6, (byte) 0, (byte) 6, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 6, (byte) 2, (byte) 10));
            } else {
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 5, (byte) 2, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 5, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 6, (byte) 3, (byte) 10));
                steps.addElement(new ScriptStep((byte) 19, (byte) 0, (byte) 6, (byte) 2, (byte) 10));
            }
            
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 15));
            steps.addElement(new ScriptStep((byte) 9, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 15));
            steps.addElement(new ScriptStep((byte) 1, (byte) 22, (byte) 0, (byte) 2, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 23, (byte) 0, (byte) 2, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 24, (byte) 0, (byte) 2, (byte) 0));
            steps.addElement(new ScriptStep((byte) 13, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        } else if (sequence == 4) {
            // Sequence 4 branches twice on the mode, and in both places the key variant adds fewer
            // steps.
            steps.removeAllElements();
            System.gc();
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 45));
            steps.addElement(new ScriptStep((byte) 1, (byte) 25, (byte) 0, (byte) 2, (byte) 0));
            
            // The touch run adds five steps here, the key run two.
            if (touchScript) {
                steps.addElement(new ScriptStep((byte) 1, (byte) 26, (byte) 0, (byte) 2, (byte) 0));
                steps.addElement(new ScriptStep((byte) 1, (byte) 27, (byte) 0, (byte) 2, (byte) 0));
                steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 20));
                steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 3, (byte) 0, (byte) 10));
                steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 3, (byte) 2, (byte) 15));
            } else {
                steps.addElement(new ScriptStep((byte) 1, (byte) 43, (byte) 0, (byte) 2, (byte) 0));
                steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 20));
            }
            
            // Built the same way in both modes, between the two mode branches.
            steps.addElement(new ScriptStep((byte) 8, (byte) 0, (byte) 4, (byte) 13, (byte) 1));
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 20));
            // The touch run adds four steps here, the key run only one.
            if (touchScript) {
                steps.addElement(new ScriptStep((byte) 1, (byte) 28, (byte) 0, (byte) 2, (byte) 0));
                steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 20));
                steps.addElement(new ScriptStep((byte) 14, (byte) 0, (byte) 5, (byte) 2, (byte) 5));
                steps.addElement(new ScriptStep((byte) 4, (byte) 0, (byte) 5, (byte) 2, (byte) 5));
            } else {
                steps.addElement(new ScriptStep((byte) 1, (byte) 44, (byte) 0, (byte) 2, (byte) 0));
            }
            
            // Closing stretch shared by both modes.
            steps.addElement(new ScriptStep((byte) 17, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
            steps.addElement(new ScriptStep((byte) 9, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 20));
            steps.addElement(new ScriptStep((byte) 1, (byte) 29, (byte) 0, (byte) 2, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 30, (byte) 0, (byte) 2, (byte) 0));
            steps.addElement(new ScriptStep((byte) 13, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        } else {
            // Any sequence value other than 1 to 4 lands here. This list has no mode branch, so
            // touchScript has no effect on it.
            steps.removeAllElements();
            System.gc();
            steps.addElement(new ScriptStep((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 45));
            steps.addElement(new ScriptStep((byte) 1, (byte) 31, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 32, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 33, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 36, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 1, (byte) 37, (byte) 0, (byte) 1, (byte) 0));
            steps.addElement(new ScriptStep((byte) 13, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        }

        // Rewinds to just before the first step: advance() increments before indexing, so -1 makes
        // the first step index 0. It also makes the stepIndex < 0 check in next() true, which is
        // the only way the new list starts.
        stepIndex = -1;
        // Clearing the step left over from the previous list stops next() from treating it as
        // current and lets next() take its start branch.
        currentStep = null;
        // Drops any countdown left from the previous list, so tick() cannot advance into the new
        // list before next() starts it.
        delayTicks = 0;
    }

    /**
     * Meant to be called repeatedly from outside. It counts the current step's delay down and
     * advances when the count reaches zero. It never starts a list by itself, because load()
     * leaves the count at 0.
     */
    public static void tick() {
        // The decrement happens only when the count is positive, so the count never drops below 0.
        // Worked example: a step whose delay is 10 sets the count to 10, and the tenth call brings
        // it to 0 and advances, so the step lasts ten calls. A delay of 1 advances on the very
        // next call.
        if (delayTicks > 0 && --delayTicks <= 0) {
            // advance() loads the next step's delay, so a chain of steps with positive delays
            // plays through without any further call to next().
            advance();
        }
    }

    // Moves to the next step; every step except type 0 is handed to the game.
    private static void advance() {
        // Incremented before the bounds check, so after the last step the index keeps moving past
        // the end while nothing else changes.
        stepIndex++;
        // Out of range means the list has run out. currentStep keeps the last step and delayTicks
        // stays at the 0 that ended it, so tick() goes idle.
        if (stepIndex >= 0 && stepIndex < steps.size()) {
            currentStep = (ScriptStep) steps.elementAt(stepIndex);
            // The new delay replaces any count still running, so when next() skips a type 1 step
            // early, the rest of that step's delay is lost. A delay of 0 leaves the step current
            // until next() moves it, which next() does only for type 1.
            delayTicks = currentStep.delay;
            
            // Type 0 steps only wait out their delay. Any other type is passed to the game as the
            // whole step object, after its delay has already been stored.
            if (currentStep.type != 0) {
                // GameCanvas.instance must already exist before the script moves past its first step.
                GameCanvas.instance.handleCommand(currentStep);
            }
        }
    }

    // Skips past a type 1 step, or starts the script if no step has run yet.
    public static void next() {
        // While a step is current, only a type 1 step can be skipped; for any other type next()
        // does nothing, and the step ends only through tick().
        if (currentStep != null) {
            if (currentStep.type == 1) {
                advance();
            }
        } else if (stepIndex < 0) {
            // Starts the list. This is reached only after load() has rewound to -1, because
            // advance() sets currentStep for every in-range index.
            advance();
        }
    }

    static {
        // Runs once when the class is initialized, so every read of IDLE_STEP returns this one
        // object. The lists built by load() end with separately built steps that have the same
        // values, not with this object.
        IDLE_STEP = new ScriptStep((byte) 13, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
    }
}
