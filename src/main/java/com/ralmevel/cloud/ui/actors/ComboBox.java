/*
 * Drop-down selector built from a display-only text field, an arrow image and a hidden table with
 * one button per value. A click on the field or the arrow, or activate(), calls showHints.
 * showHints shows the table, takes the stage's keyboard focus and attaches inputListener, so arrow
 * keys move a highlight over the rows and an OK key activates the highlighted button. Activating a
 * button hides the table, drops keyboard focus and detaches the listener, then reports
 * comboBoxDidHidden followed by onClick with the row index and value. sizeChanged lays the table
 * out so it grows downward from the top of the box.
 */
package com.ralmevel.cloud.ui.actors;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.ext.ExtTextField;
import com.ralmevel.cloud.gui.utils.Constants;
import com.ralmevel.cloud.ui.UIUtils;
import com.ralmevel.cloud.ui.iface.IKeyboardActor;

public class ComboBox<T extends ComboBox.ValueInterface> extends Group implements IKeyboardActor<ComboBox<T>> {
    /**
     * Parallel to cells: row i shows values[i].value() and reports values[i] on click. It must be
     * set before any resize, since sizeChanged reads its length.
     */
    private T[] values;
    private final Image openImage;
    public final BorderedActor<ExtTextField> textField;
    private Cell<BorderedActor<Button>>[] cells;
    private ComboBoxListener<T> listener;
    private final Table table;
    private boolean highlighted;
    private IKeyboardActorListener<ComboBox<T>> keyboardListener;
    /**
     * Index into cells of the highlighted row, or -1 for none; only internalSetHighlight and
     * showHints change it.
     */
    private int highlighedIndex = -1;
    /**
     * Attached only while the list is open; keyDown and keyTyped return true, so those keys are
     * reported as handled and have no other effect.
     */
    private final InputListener inputListener = new InputListener() {
		@Override
		public boolean keyDown(InputEvent event, int keycode) {
			return true;
		}

		@Override
		public boolean keyUp (InputEvent event, int keycode) {
			switch (keycode) {
				default: {
					// The default branch covers every key other than UP, DOWN and BACK; of these
					// only keys Constants.isOK accepts do anything, activating the highlighted
					// row's button, which runs the listener set in setValues.
					if (Constants.isOK(keycode) == false) break;
					
					if (highlighedIndex >= 0) {
						cells[highlighedIndex].getActor().actor.activate();
					}
					break;
				}
				case Keys.UP: {
					int newHighligh = highlighedIndex;
					// From no highlight, UP and DOWN both land on row 0 rather than moving; with
					// an empty list the index stays -1 and internalSetHighlight does nothing.
					// Example: with three rows UP goes 2 to 1 to 0 and then stays at 0.
					if (newHighligh < 0 && cells.length > 0) newHighligh = 0;
					if (newHighligh > 0) newHighligh--;
					internalSetHighlight(newHighligh);
					break;
				}
				
				case Keys.DOWN: {
					int newHighligh = highlighedIndex;
					if (newHighligh < 0 && cells.length > 0) newHighligh = 0;
					else if (newHighligh < (cells.length - 1)) newHighligh++;
					internalSetHighlight(newHighligh);
					break;
				}
				
				case Keys.BACK: {
					// Only the stage's keyboard focus is cleared here; the table stays visible and
					// inputListener stays attached.
					unsetKeyboardFocus();
					break;
				}
			}
			
			return true;
		}

		@Override
		public boolean keyTyped(InputEvent event, char character) {
			return true;
		}
		
	};
	/**
	 * Read by setValues when it builds the buttons, so the constructor assigns it before calling
	 * setValues.
	 */
	private Label.LabelStyle labelStyle;

    public ComboBox(T[] values, Label.LabelStyle labelStyle) {
    	this.labelStyle = labelStyle;

        this.textField = new BorderedActor<ExtTextField>(new ExtTextField("", UIUtils.textFieldStyle));
        this.textField.actor.setDisableShowKeyboard(true);
        
        this.openImage = new Image(RalmevelApp.getInstance().getRegion("uiinterface", "Arrow"));
        
        this.table = new Table();
        this.table.setVisible(false);
        this.table.align(Align.topLeft);
        this.table.setBackground(RalmevelApp.getInstance().getDrawablePatchDrawable("uiinterface", "InputWhite"));
        
        this.addActor(this.textField);
        this.addActor(this.openImage);
        this.addActor(this.table);

        // Keeps the text field from taking focus; it is only used for display
        EventListener focusListener = new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (event instanceof FocusListener.FocusEvent) {
                    FocusListener.FocusEvent focusEvent = (FocusListener.FocusEvent)event;
                    if (focusEvent.isFocused()) {
                        event.cancel();
                        return true;
                    }
                }

                return false;
            }
        };

        EventListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ComboBox.this.showHints();
            }
        };

        // Added as a capture listener so it sees focus events before the text field's own
        // listeners; only gaining focus is cancelled, while losing it passes through.
        this.textField.actor.addCaptureListener(focusListener);
        this.textField.actor.addListener(clickListener);
        // The same click listener instance is shared by the field and the arrow, so either one
        // opens the list.
        this.openImage.addListener(clickListener);

        this.setValues(values);
        this.sizeChanged();
    }

    @Override
    public void highlight() {
        this.highlighted = true;
        this.textField.highlight();
    }

    @Override
    public void unhighlight() {
        this.highlighted = false;
        this.textField.unhighlight();
    }

    @Override
    public boolean isHighlighted() {
        return this.highlighted;
    }

    private boolean activated;

    @Override
    public boolean activate() {
        this.activated = true;
        this.showHints();
        return true;
    }

    @Override
    public void deactivate() {
        this.activated = false;
        this.hideHints();
    }

    @Override
    public boolean isActivated() {
        return this.activated;
    }

    /**
     * Leaves the activated flag and the list unchanged.
     */
    @Override
    public void softDeactivate() {

    }

    @Override
    public void setKeyboardListener(IKeyboardActorListener<ComboBox<T>> listener) {
        this.keyboardListener = listener;
    }

    @Override
    public IKeyboardActorListener<ComboBox<T>> getKeyboardListener() {
        return this.keyboardListener;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        float screenHeight = this.getHeight();
        float width = this.getWidth();
        float height = this.getHeight();
        float tableWidth = this.getWidth();
        this.textField.setPosition(0, 0);
        this.textField.setSize(this.getWidth(), this.getHeight());
        // Arrow sizing follows the box: for a box 200 wide and 40 tall the arrow is 24 by 12 and
        // sits at x 170, y 14.
        float imageHeight = screenHeight * 0.3f;
        this.openImage.setPosition(width * 0.85f, height * 0.35f);
        this.openImage.setSize(imageHeight * 2, imageHeight);
        // The table is one box-height per value and is placed so its top lines up with the box's
        // top edge, covering the field and reaching below it. Example: three values with height 40
        // give a 120-tall table at y -80, so its top is at 40; with no values the height and y are
        // both 0.
        float ySz = this.values.length * height;
        float yPos = -Math.max(this.values.length - 1, 0) * height;
        this.table.setPosition(0, yPos);
        this.table.setSize(width, ySz);

        // Cell sizes are reapplied on each resize because setValues adds cells with whatever width
        // the table had at that time.
        for (Cell cell : this.table.getCells()) {
            cell.height(height).width(tableWidth);
        }
    }

    public interface ValueInterface {
        String value();
    }

    public interface ComboBoxListener<T extends ValueInterface> {
        void onClick(ComboBox<T> sender, int index, T value);

        void comboBoxDidShown(ComboBox<T> sender);
        void comboBoxDidHidden(ComboBox<T> sender);
    }

    public T[] getValues() {
        return this.values;
    }

    /**
     * Rebuilds every row from scratch; a null array throws at values.length.
     */
    public void setValues(T[] values) {
        this.values = values;
        float width = this.table.getWidth();
        this.table.clearChildren();
        this.cells = new Cell[values.length];

        for (int i = 0; i < values.length; ++i) {
        	final int captureI = i;
            final T item = values[i];
            String s = item.value();
            BorderedActor<Button> borderedButton = new BorderedActor<Button>(
            		new Button(s, labelStyle), 
            		null, 
            		RalmevelApp.getInstance().getDrawablePatchDrawable("uiinterface", "InputRed"));

            // captureI and item are per-iteration copies, so each button reports its own row. The
            // table is hidden before the listener hears comboBoxDidHidden and then onClick.
            borderedButton.actor.setActivatedListener(new Button.ButtonListener() {
				@Override public void onActivated(Button button) {
					ComboBox.this.internalHideHints();
                    if (listener != null) {
                    	listener.comboBoxDidHidden(ComboBox.this);
                    	listener.onClick(ComboBox.this, captureI, item);
                    }
				}
			});
            
            // cells keeps the Cell handles so keyboard highlighting can reach each row's
            // BorderedActor by index.
            this.cells[i] = this.table.add(borderedButton).width(width);
            this.cells[i].setActorX(0);
            this.table.row();
        }

        // Reapplies row heights and the table's position for the new row count.
        this.sizeChanged();
    }

    public ComboBox.ComboBoxListener<T> getListener() {
        return this.listener;
    }

    public void setListener(final ComboBoxListener<T> listener) {
        this.listener = listener;
    }

    public void showHints() {
        this.table.setVisible(true);
        // Opening starts with no row highlighted, so the first UP or DOWN lands on row 0.
        this.highlighedIndex = -1;
        
        if (this.listener != null) {
            this.listener.comboBoxDidShown(this);
        }
        
        Stage stage = this.getStage();
        if (stage != null) {
        	// Keyboard focus on the combo box is what routes key events to inputListener.
        	stage.setKeyboardFocus(this);
        }
        
        // The identity check keeps a second showHints call from attaching inputListener twice.
        if (this.getListeners().contains(this.inputListener, true) == false) {
	        this.addListener(this.inputListener);
        }
    }

    private void internalHideHints() {
        this.table.setVisible(false);
        
        Stage stage = this.getStage();
        if (stage != null) {
        	stage.setKeyboardFocus(null);
        }
        
        this.removeListener(this.inputListener);
        
        // Unhighlights the current row and resets the index to -1.
        this.internalSetHighlight(-1);
    }

    public void hideHints() {
        this.internalHideHints();
        
        if (this.listener != null) {
            this.listener.comboBoxDidHidden(this);
        }
    }
    
    
    private void unsetKeyboardFocus() {
    	Stage stage = this.getStage();
    	if (stage != null) {
    		stage.setKeyboardFocus(null);
    	}
    }
    
    private void internalSetHighlight(int index) {
    	// Setting the current index again does nothing, which also covers going from -1 to -1.
    	if (index == highlighedIndex) return;
    	
    	if (highlighedIndex >= 0) {
    		cells[highlighedIndex].getActor().unhighlight();
    	}
    	
    	highlighedIndex = index;
    	
    	if (index >= 0) {
    		BorderedActor<Button> actor = cells[highlighedIndex].getActor();
    		// toFront moves the row to the end of the table's children, so it is drawn over the
    		// other rows.
    		actor.toFront();
    		actor.highlight();
    	}
    }
}
