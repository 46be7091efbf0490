/*
 * Hides and shows a Toolbar as a RecyclerView scrolls. onScrolled shifts the toolbar by each
 * scroll delta. When scrolling goes idle, onScrollStateChanged snaps it fully in or out with a 180
 * ms linear animation. Its elevation is raised or dropped on API 21 and up. Offsets and the
 * toolbar's position live in a Parcelable State that saveState returns and restoreState copies
 * back, so the toolbar's position can be carried across recreation.
 */
package com.cysario.fly.membershipcard.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.animation.LinearInterpolator;

import com.cysario.fly.app.utility.BeaconHelper;
import com.cysario.fly.app.utility.ErrorLogger;

public final class RecyclerViewUtils {

    public static class ShowHideToolbarOnScrollingListener extends RecyclerView.OnScrollListener {

        /**
         * Writes and reads its four fields in one fixed order: vertical offset, scrolling offset,
         * translation, then elevation. Both the Parcel constructor and writeToParcel must change
         * together or restored values shift into the wrong fields.
         */
        public static final class State implements Parcelable {

            private int verticalOffset;
            private int scrollingOffset;
            private float translationY;
            private float elevation;

            State() {
            }

            State(Parcel parcel) {
                verticalOffset = parcel.readInt();
                scrollingOffset = parcel.readInt();
                translationY = parcel.readFloat();
                elevation = parcel.readFloat();
            }

            @Override
            public void writeToParcel(Parcel out, int i) {
                out.writeInt(verticalOffset);
                out.writeInt(scrollingOffset);
                out.writeFloat(translationY);
                out.writeFloat(elevation);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<State> CREATOR = new Creator<State>() {

                @Override
                public State createFromParcel(Parcel parcel) {
                    return new State(parcel);
                }

                @Override
                public State[] newArray(int count) {
                    return new State[count];
                }
            };
        }

        /**
         * One State instance is shared by the scroll callbacks and saveState, which returns this
         * same object rather than a copy, so later scrolling keeps changing what it returned.
         */
        private State state;
        private Toolbar toolbar;

        public ShowHideToolbarOnScrollingListener(Toolbar aToolbar) {
            toolbar = aToolbar;
            state = new State();
        }

        /**
         * Copies only the two offsets into the live state; translation and elevation go straight
         * onto the toolbar, and only when BeaconHelper.isLollipopOrAbove is true.
         */
        @TargetApi(21)
        public void restoreState(State aState) {
            state.verticalOffset = aState.verticalOffset;
            state.scrollingOffset = aState.scrollingOffset;
            if (BeaconHelper.isLollipopOrAbove()) {
                toolbar.setElevation(aState.elevation);
                toolbar.setTranslationY(aState.translationY);
            }
        }

        @TargetApi(21)
        public State saveState() {
            state.translationY = toolbar.getTranslationY();
            if (BeaconHelper.isLollipopOrAbove()) {
                state.elevation = toolbar.getElevation();
            }
            return state;
        }

        @TargetApi(21)
        private void applyElevation(float elevation) {
            if (BeaconHelper.isLollipopOrAbove()) {
                // Any non-zero request becomes elevation 14 and zero stays 0; when the version
                // check fails nothing changes.
                toolbar.setElevation(elevation != 0 ? 14 : 0);
            }
        }

        private void showToolbar(final int aVerticalOffset) {
            // Slides back to translation 0. As the animation starts, elevation becomes 0 if the
            // list sits at its top (offset 0), and 14 otherwise.
            toolbar.animate().translationY(0.0f).setInterpolator(new LinearInterpolator()).setDuration(180L).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    applyElevation(aVerticalOffset == 0 ? 0 : 14);
                }
            });
        }

        private void hideToolbar() {
            // Slides up by the toolbar's full height; elevation drops to 0 only when the slide
            // ends, so the shadow stays during the motion.
            toolbar.animate().translationY(-toolbar.getHeight()).setInterpolator(new LinearInterpolator()).setDuration(180L).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    applyElevation(0);
                }
            });
        }

        // Moves the toolbar along with the scroll distance and remembers the offsets for the idle snap.
        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            state.verticalOffset = recyclerView.computeVerticalScrollOffset();
            state.scrollingOffset = dy;

            // How far up the toolbar should now sit: the new delta plus the amount already hidden.
            // For example, dy 20 at translation -10 gives 30, so with height 56 the toolbar moves
            // to -30. Scrolling back, dy -20 at translation -10 gives -10, which is below 0, so
            // the toolbar returns to 0.
            int translationY = (int) (dy - toolbar.getTranslationY());
            // Cancelling any running snap animation keeps it from overriding the translation set
            // below.
            toolbar.animate().cancel();
            if (state.scrollingOffset > 0) {
                if (translationY < toolbar.getHeight()) {
                    if (state.verticalOffset > toolbar.getHeight()) {
                        applyElevation(14);
                        ErrorLogger.log("state.scrollingOffset > 0, state.verticalOffset > toolbar.getHeight(), verticalOffset=[" + state.verticalOffset + "],toolbarHeight=[" + toolbar.getHeight() + "]");
                    }
                    state.translationY = -translationY;
                    toolbar.setTranslationY(state.translationY);
                } else {
                    // Once the push reaches the toolbar's height it is pinned fully hidden, never
                    // moved further.
                    applyElevation(0);
                    state.translationY = -toolbar.getHeight();
                    toolbar.setTranslationY(state.translationY);
                }
            } else if (state.scrollingOffset < 0) {
                if (translationY < 0) {
                    if (state.verticalOffset <= 0) {
                        applyElevation(0);
                    }
                    state.translationY = 0;
                    toolbar.setTranslationY(state.translationY);
                } else {
                    if (state.verticalOffset > toolbar.getHeight()) {
                        applyElevation(14);
                        ErrorLogger.log("state.scrollingOffset < 0, state.verticalOffset > toolbar.getHeight(), verticalOffset=[" + state.verticalOffset + "],toolbarHeight=[" + toolbar.getHeight() + "]");
                    }
                    state.translationY = -translationY;
                    toolbar.setTranslationY(state.translationY);
                }
            }
        }

        // Once scrolling stops, snaps the toolbar fully shown or fully hidden.
        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // A last delta of 0 matches neither branch, so the toolbar stays wherever the scroll
            // left it.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (state.scrollingOffset > 0) {
                    if (state.verticalOffset > toolbar.getHeight()) {
                        hideToolbar();
                    } else {
                        showToolbar(state.verticalOffset);
                    }
                } else if (state.scrollingOffset < 0) {
                    // After an upward scroll the toolbar is hidden only when it is more than 60%
                    // hidden and the list is scrolled past one toolbar height. For example, a
                    // height of 100 needs a translation below -60 and an offset above 100;
                    // otherwise it snaps back into view.
                    if (toolbar.getTranslationY() < -toolbar.getHeight() * 0.6 && state.verticalOffset > toolbar.getHeight()) {
                        hideToolbar();
                    } else {
                        showToolbar(state.verticalOffset);
                    }
                }
            }
        }
    }
}
