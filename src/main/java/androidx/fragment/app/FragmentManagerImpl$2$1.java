package androidx.fragment.app;

class FragmentManagerImpl$2$1 implements Runnable {
    final FragmentManagerImpl$2 this$1;

    FragmentManagerImpl$2$1(final FragmentManagerImpl$2 this$1) {
        this.this$1 = this$1;
    }

    /**
     * Runs after an animation ends; the null check keeps a second run from moving the fragment
     * twice.
     */
    public void run() {
        if (this.this$1.val$c.getAnimatingAway() != null) {
            this.this$1.val$c.setAnimatingAway(null);
            // The animation marker is cleared first so the state move does not see the fragment as
            // still animating.
            this.this$1.this$0.moveToState(this.this$1.val$c, this.this$1.val$c.getStateAfterAnimating(), 0, 0, false);
        }
    }
}
