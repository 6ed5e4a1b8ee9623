/*
 * Actor with an on or off state that flips on trigger or click. Subclasses apply each state
 * through activateAction and deactivateAction, and the optional listener hears of every real
 * change except those made by deactivateNoListen.
 */
package com.ralmevel.cloud.gui.actor.base;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;

public abstract class TwoStateActor extends BaseActor
{
    public interface StateChangedListener
    {
        void onStateChanged(TwoStateActor _this, boolean activated);
    }
    
    private StateChangedListener listener;
    private boolean activeState = false;
    
    /**
     * The matching action runs here without notifying the listener; as a call from a constructor,
     * it reaches subclass overrides before the subclass's own field initializers have run.
     */
    protected TwoStateActor(Skin skin, Class<? extends BaseActorStyle> style, boolean state)
    {
        super(skin, style);
        setTriggerable(true);
        this.activeState = state;
        if (state)
        {
            activateAction();
        }
        else
        {
            deactivateAction();
        }
    }

    public void activate()
    {
        // Does nothing when already active, so the listener fires once per real change; the flag
        // is set before the action runs, so the action and listener both see the new state.
        if (!activeState)
        {
            activeState = true;
            activateAction();
            if (listener != null)
            {
                listener.onStateChanged(this, activeState);
            }
        }
    }

    public void deactivate()
    {
        if (activeState)
        {
            activeState = false;
            deactivateAction();
            if (listener != null)
            {
                listener.onStateChanged(this, activeState);
            }
        }
    }
    
    /**
     * Same as deactivate but without the listener call.
     */
    public void deactivateNoListen()
    {
        if (activeState)
        {
            activeState = false;
            deactivateAction();
        }
    }

    public boolean isActivated()
    {
        return activeState;
    }
    
    @Override
    public void trigger() 
    {
    	// trigger calls the base trigger before toggling, while click toggles without any base
    	// call.
    	super.trigger();
    	
    	if(activeState)
        {
            deactivate();
        }
        else
        {
            activate();
        }
    }

    @Override
    public void click() 
    {
        if(activeState)
        {
            deactivate();
        }
        else
        {
            activate();
        }
    }
    
    protected abstract void activateAction();
    protected abstract void deactivateAction();

    @Override
    public void resetActor()
    {
        super.resetActor();
    }

    public StateChangedListener getStateChangedListener()
    {
        return listener;
    }

    public void setStateChangedListener(StateChangedListener listener)
    {
        this.listener = listener;
    }
}
