// Stand-in for the ScratchView library, which no registry serves: a plain grey cover over what
// lies under the view. Dragging a finger scratches away the cells of a coarse grid that the touch
// path crosses; each change reports the revealed fraction, and past REVEAL_FRACTION the whole
// cover goes and onRevealed is called once.
package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchView extends View {
    public interface IRevealListener {
        void onRevealed(ScratchView scratchView);

        void onRevealPercentChangedListener(ScratchView scratchView, float percent);
    }

    private static final int CELLS = 10;
    private static final float REVEAL_FRACTION = 0.7f;

    private final boolean[][] scratched = new boolean[CELLS][CELLS];
    private final Paint cover = new Paint();
    private int scratchedCount;
    private boolean revealed;
    private float lastX, lastY;
    private IRevealListener revealListener;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover.setColor(Color.GRAY);
    }

    public void setRevealListener(IRevealListener listener) {
        revealListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (revealed || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
        }
        int before = scratchedCount;
        float cellWidth = (float) getWidth() / CELLS, cellHeight = (float) getHeight() / CELLS;
        int steps = (int) Math.ceil(Math.max(Math.abs(x - lastX) / cellWidth, Math.abs(y - lastY) / cellHeight) * 2) + 1;
        for (int i = 0; i <= steps; i++) {
            float px = lastX + (x - lastX) * i / steps, py = lastY + (y - lastY) * i / steps;
            int column = (int) (px / cellWidth), row = (int) (py / cellHeight);
            if (column >= 0 && column < CELLS && row >= 0 && row < CELLS && !scratched[row][column]) {
                scratched[row][column] = true;
                scratchedCount++;
            }
        }
        lastX = x;
        lastY = y;
        if (scratchedCount != before) {
            float fraction = (float) scratchedCount / (CELLS * CELLS);
            if (fraction >= REVEAL_FRACTION) {
                revealed = true;
            }
            invalidate();
            if (revealListener != null) {
                revealListener.onRevealPercentChangedListener(this, revealed ? 1f : fraction);
                if (revealed) {
                    revealListener.onRevealed(this);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (revealed) {
            return;
        }
        float cellWidth = (float) getWidth() / CELLS, cellHeight = (float) getHeight() / CELLS;
        for (int row = 0; row < CELLS; row++) {
            for (int column = 0; column < CELLS; column++) {
                if (!scratched[row][column]) {
                    canvas.drawRect(column * cellWidth, row * cellHeight, (column + 1) * cellWidth, (row + 1) * cellHeight, cover);
                }
            }
        }
    }
}
