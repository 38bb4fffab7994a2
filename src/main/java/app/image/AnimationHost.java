/*
 * Item animator for a segment list. It captures each row's add, replace and remove tables when
 * RecyclerView asks to animate, and builds starter objects from them for BaseItemAnimator. After a
 * removal, moveAnimationMode turns on animated moves. Each move offsets the row to its old place
 * and slides it to 0 once the running animation ends. It also posts visible and invisible row
 * callbacks and starts the model's matching animations on those rows.
 */
package app.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * A segment's item animator: rows added, replaced or removed with an animation table run it on
 * their widget; rows that move after an animated removal slide into place once it ends. It also
 * tells onRowDisplay of rows coming into sight and leaving it, and runs the visible and invisible
 * animations of setAnimations on them.
 */
final class AnimationHost extends BaseItemAnimator {
    private final SegmentedWidget widget;
    private final SectionModel model;
    /** The last remove animation; moves start when it ends. */
    ValueAnimator removeAnimator;
    /** 1 animates moves (after an animated removal); any other value finishes them at once. */
    int moveAnimationMode;
    private Object rowDisplayCallback;

    AnimationHost(SegmentedWidget widget, SegmentRecyclerView list, SectionModel model) {
        this.widget = widget;
        this.model = model;
        // With change animations off, and animateChange finishing both holders at once, a changed
        // row is rebound in place without a cross-fade.
        setSupportsChangeAnimations(false);
    }

    void setAnimationSpec(Object rowDisplayCallback) {
        this.rowDisplayCallback = rowDisplayCallback;
    }

    /** A row came into sight or left it. */
    void onRowDisplayed(RecyclerView.ViewHolder holder, boolean shown) {
        int[] path = model.positionToPath(holder.getAdapterPosition());
        // Positions with no path, or whose path has -1 as its second entry, are skipped.
        if (path == null || path[1] == -1) {
            return;
        }
        // The callback is posted with the event name and the row's context, built from its section
        // and row path.
        LuaWidget.postCallback(rowDisplayCallback, widget, shown ? "visible" : "invisible", WidgetEventListenerImpl.rowContext(path));
        LuaTable animation = shown ? model.visibleAnimation : model.invisibleAnimation;
        // Only RowViewHolder rows carry a host widget, so other holders get the callback but no
        // animation.
        if (animation != null && holder instanceof RowViewHolder) {
            start(((RowViewHolder) holder).hostWidget, animation);
        }
    }

    /** Runs an animation table ({definition, config, callbacks}) on rows (their holders) or widgets in rows. */
    static void animateRows(Vector targets, LuaTable config) {
        for (Object target : targets) {
            start(target instanceof RowViewHolder ? ((RowViewHolder) target).hostWidget : (LuaWidget) target, config);
        }
    }

    private static void start(LuaWidget target, LuaTable animation) {
        // The flag passed here is true, unlike AddAnimationStarter's false with a separate apply
        // step.
        target.setAnimation(animation.getTable("definition"), animation.getTable("config"), animation.getTable("callbacks"), true);
    }

    /** Slides a moved row from its old place to its new one, once the animation after ends. */
    void startMoveAnimation(MoveInfo info, ValueAnimator after, DispatchEndListener listener) {
        View view = info.holder.itemView;
        // The slide starts from the offset set in createMoveAnimation and ends at translation 0,
        // the row's new place.
        final ObjectAnimator move = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY(), 0f);
        move.setDuration(getMoveDuration());
        // The listener is added before the move can start, so its end is always reported.
        move.addListener(listener);
        info.animator = move;
        // If the given animation is still running, the move waits for its end; otherwise it starts
        // at once.
        if (after != null && after.isRunning()) {
            after.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    move.start();
                }
            });
        } else {
            move.start();
        }
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        if (holder instanceof RowViewHolder) {
            RowViewHolder row = (RowViewHolder) holder;
            // The data fields are copied into the animation fields when RecyclerView asks. The
            // starters then read the tables current at that moment.
            row.addAnimation = row.addAnimationData;
            row.replaceAnimation = row.replaceAnimationData;
        }
        return super.animateAdd(holder);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        if (holder instanceof RowViewHolder) {
            ((RowViewHolder) holder).removeAnimation = ((RowViewHolder) holder).removeAnimationData;
        }
        return super.animateRemove(holder);
    }

    /** A changed row is bound again in place. */
    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        // Both holders are reported finished immediately. A separate new holder is reported as the
        // new one (false).
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        // false tells RecyclerView no animation is pending for this change.
        return false;
    }

    @Override
    public void prepareForAdd(AnimatableViewHolder holder) {
        // The row's layout state is reset before its add animation is built.
        FlexAligner.resetLayoutState(holder.itemView);
    }

    @Override
    public AddInfo createAddAnimation(AnimatableViewHolder holder) {
        return new AddAnimationStarter(this, holder);
    }

    @Override
    public void onMoveEnded(AnimatableViewHolder holder) {
        // Any offset left by a finished or cut-short move is cleared, so the row is drawn at its
        // real place.
        holder.itemView.setTranslationY(0f);
    }

    @Override
    public RemoveInfo createRemoveAnimation(AnimatableViewHolder holder) {
        // Every removal sets the mode to 1, so moves that follow it are animated.
        moveAnimationMode = 1;
        return new ChangeAnimationStarter(this, holder);
    }

    @Override
    public MoveInfo createMoveAnimation(AnimatableViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // The change already shown by an earlier translation is subtracted. For example, fromY
        // 100, toY 160 and translation 0 give 60.
        int deltaY = toY - (fromY + (int) view.getTranslationY());
        // A row that does not move vertically needs no move animation.
        if (deltaY == 0) {
            return null;
        }
        // The negative offset keeps the row drawn at its old place until the slide moves it to 0.
        // With a deltaY of 60, the translation is -60.
        view.setTranslationY(-deltaY);
        return new MoveAnimationStarter(this, holder, view);
    }
}
