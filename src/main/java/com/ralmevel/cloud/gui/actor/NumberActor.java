/*
 * Triggerable tile holding an integer kept within minNumber and maxNumber. It shows the number as
 * a large centred label, with the header and the current maximum as smaller labels. Each trigger
 * adds one and wraps to the minimum after the maximum. updateContent creates the three labels on
 * its first call, then restyles and resizes them from NumberActorStyle on later calls. Every value
 * change goes through onChangeValue, which refreshes any existing labels, notifies the listener
 * and requests rendering.
 */
package com.ralmevel.cloud.gui.actor;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.NumberActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

public class NumberActor extends BaseActor {

    private final static String TAG = NumberActor.class.getSimpleName();

    /**
     * Called with the sender and current value after each change of the number, and on every
     * setMaxNumber call.
     */
    public interface ChangeValueListener {

        void onChangeValue(NumberActor sender, int value);

    }

    private String header = "";
    private Label headerLabel;
    private Label subHeaderLabel;
    private Label numberLabel;
    private Label.LabelStyle headerLabelStyle = new Label.LabelStyle();
    private Label.LabelStyle numberLabelStyle = new Label.LabelStyle();
    /**
     * Starts at minNumber; the constructor does not compare min and max.
     */
    private int number;
    private int minNumber;
    private int maxNumber;

    private ChangeValueListener mChangeValuerListener;

    /**
     * No-op listener used whenever none is set, so onChangeValue can call the listener without a
     * null check.
     */
    private ChangeValueListener mDummy = new ChangeValueListener() {

        @Override
        public void onChangeValue(NumberActor sender, int value) {

        }

    };

    public NumberActor(Skin skin, String header, int minNumber, int maxNumber) {
        super(skin, NumberActorStyle.class);
        this.header = header;
        this.maxNumber = maxNumber;
        this.minNumber = minNumber;
        this.number = minNumber;
        initializeNumber();
    }

    private void initializeNumber() {
        mChangeValuerListener = mDummy;
        setTriggerable(true);
    }

    @Override
    protected void updateContent(BaseActorStyle skin)
    {
        super.updateContent(skin);
        NumberActorStyle s = (NumberActorStyle) skin;
        // Both text sizes are derived from the actor's current height by the style.
        float headerSize = s.headerStyle.getTextSize(getHeight());
        float numberSize = s.numberStyle.getTextSize(getHeight());
        // Any failure while building fonts or labels is logged, and the labels keep their previous
        // style and layout.
        try {
            headerLabelStyle.font = s.headerStyle.getFont(headerSize);
            headerLabelStyle.fontColor = s.headerStyle.fontColor;

            numberLabelStyle.font = s.numberStyle.getFont(numberSize);
            numberLabelStyle.fontColor = s.numberStyle.fontColor;

            // Each label is created and added once; later layouts only swap in the reused style
            // object and reset the text.
            if (headerLabel == null) {
                headerLabel = new Label(header, headerLabelStyle);
                headerLabel.setEllipsis(true);
                headerLabel.setAlignment(Align.left);
                addActor(headerLabel);
            } else {
                headerLabel.setStyle(headerLabelStyle);
                headerLabel.setText(header);
            }

            if (subHeaderLabel == null) {
                subHeaderLabel = new Label(String.valueOf(maxNumber), headerLabelStyle);
                subHeaderLabel.setEllipsis(true);
                subHeaderLabel.setAlignment(Align.left);
                addActor(subHeaderLabel);
            } else {
                subHeaderLabel.setStyle(headerLabelStyle);
                subHeaderLabel.setText(String.valueOf(maxNumber));
            }

            if (numberLabel == null) {
                numberLabel = new Label(String.valueOf(number), numberLabelStyle);
                numberLabel.setAlignment(Align.center);
                addActor(numberLabel);
            } else {
                numberLabel.setStyle(numberLabelStyle);
                numberLabel.setText(String.valueOf(number));
            }

            float indent = s.getIndent(getWidth(), getHeight());

            numberLabel.setAlignment(Align.center);

            // The header sits at the bottom inner corner with the subheader stacked directly above
            // it. With indent 4 and headerSize 12, the header spans y 4 to 16 and the subheader y
            // 16 to 28.
            headerLabel.setPosition(indent, indent);
            headerLabel.setSize(getWidth() - 2 * indent, headerSize);

            subHeaderLabel.setPosition(indent, indent + headerSize);
            subHeaderLabel.setSize(getWidth() - 2 * indent, headerSize);

            float numberY = 2 * indent + headerSize;
            float numberHeight = getHeight() - indent - numberY;

            // The number label fills the whole inner area. For a 100x60 actor with indent 4 it is
            // 92x52 at (4,4), centred over the header labels.
            numberLabel.setPosition(indent, indent);
            numberLabel.setSize(getWidth() - 2 * indent, getHeight() - 2 * indent);
        } catch (Exception ex)
        {
            GdxUtils.error(TAG, "update: ", ex);
        }
    }

    public void setChangeValueListener(ChangeValueListener listener) {
        if (listener == null) {
            mChangeValuerListener = mDummy;
        } else {
            mChangeValuerListener = listener;
        }
    }

    /**
     * Out-of-range values are clamped: with range 1..5, setNumber(9) stores 5. The listener fires
     * only when the stored value actually changes.
     */
    public void setNumber(int number) {
        if (number < minNumber)
            number = minNumber;
        if (number > maxNumber)
            number = maxNumber;
        if (this.number != number) {
            this.number = number;
            onChangeValue();
        }
    }

    public int getNumber() {
        return number;
    }

    /**
     * Lowering the minimum leaves the number alone; raising it above the number pulls the number
     * up through setNumber.
     */
    public void setMinNumber(int minNumber) {
        this.minNumber = minNumber;
        if (number < minNumber)
            setNumber(minNumber);
    }

    public int getMinNumber() {
        return minNumber;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
        // Always notifies, even if the number is unchanged, so the subheader shows the new
        // maximum.
        onChangeValue();

        // A number above the new maximum is reset to the minimum, not clamped to the maximum. With
        // min 1, number 7 and a new max of 5, it becomes 1 and the listener fires a second time.
        if (number > maxNumber)
            setNumber(minNumber);
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    private void onChangeValue() {
        if (numberLabel != null)
        {
            // Labels are updated before the listener runs, so the listener sees the refreshed
            // display.
            numberLabel.setText(String.valueOf(number));
        }
        if (subHeaderLabel != null)
        {
            subHeaderLabel.setText(String.valueOf(maxNumber));
        }
        mChangeValuerListener.onChangeValue(this, number);
        GdxUtils.requestRendering();
    }

    @Override
    public void trigger() {
        // With range 1..3, a trigger at 3 gives 4, which is above the maximum, so it wraps to 1.
        int newValue = number;
        newValue++;
        if (newValue > maxNumber) {
            newValue = minNumber;
        }
        setNumber(newValue);

    }

}
