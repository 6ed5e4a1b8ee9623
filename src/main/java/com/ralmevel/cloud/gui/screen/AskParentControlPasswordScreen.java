/*
 * Asks the user for a parental-control PIN and either checks it or stores it as the new PIN,
 * depending on createNewPassword. init hands GdxUtils.postRunnable a runnable that builds a
 * PinParentControlGroup and makes it the stage's main root. The group reports each entered PIN,
 * which goes to ParentControlManager with a PINBoolBoolCompletion; that completion calls the
 * listener's onSuccess or shows an error popup. Leaving by the back button calls onCancel. Set the
 * title and mode before show, since show rebuilds the group.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.localization.LF;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.parent.PinParentControlGroup;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.stage.RalmevelStage;
import com.ralmevel.cloud.managers.parent.ParentBaseException;
import com.ralmevel.cloud.managers.parent.ParentControlManager;
import com.ralmevel.cloud.managers.utils.BoolCompletion;

public class AskParentControlPasswordScreen extends BaseScreen
{
  public interface Listener
  {
    void onSuccess(String pin);

    /** The user left the screen without a right PIN. */
    default void onCancel() {}
  }

  private static final String LOG_TAG = ChangeParentPinScreen.class.getSimpleName();

  //<editor-fold desc="Fields">

  private ParentControlManager manager = RalmevelApp.parent();
  private PinParentControlGroup parentControlGroup;
  private Listener listener;
  private String headerTitle;
  private boolean createNewPassword;
  //</editor-fold>

  //<editor-fold desc="Constructors & Initialization">
  public AskParentControlPasswordScreen()
  {
    init();
  }

  public Listener getListener()
  {
    return listener;
  }

  public void setListener(Listener listener)
  {
    this.listener = listener;
  }

  public void setHeaderTitle(String headerTitle)
  {
    this.headerTitle = headerTitle;
  }

  public String getHeaderTitle()
  {
    return headerTitle;
  }

  public boolean isCreateNewPassword()
  {
    return createNewPassword;
  }

  public void setCreateNewPassword(boolean createNewPassword)
  {
    this.createNewPassword = createNewPassword;
  }

  @Override
  public boolean onBackButton()
  {
    // The listener may be null, and onCancel does nothing by default; the base screen's back
    // handling still runs and its result is returned.
    if(listener != null)
      listener.onCancel();
    return super.onBackButton();
  }

  @Override
  public void show()
  {
    super.show();
    // The screen is reused: build the group again so it shows the current title and an empty field.
    init();
  }

  @Override
  public void dispose()
  {

    super.dispose();
  }

  //</editor-fold>

  //<editor-fold desc="Layout">

  private void init()
  {
    GdxUtils.postRunnable(new Runnable()
    {
      @Override
      public void run()
      {
        RalmevelApp app = RalmevelApp.getInstance();
        RalmevelStage stage = getRalmevelStage();


        // headerTitle is read when the runnable runs, not when init is called.
        parentControlGroup = new PinParentControlGroup(headerTitle, app.getAppSkin(), app.getMinTileCount(), getMainScreenSize());
        stage.setMainRootGroup(parentControlGroup);
        stage.setMoveGroupForInputActor(true);

        MenuActor backActor = MenuFactory.createBackButton(app.getAppSkin());
        // Tapping the back actor calls performBackButton rather than calling the listener
        // directly.
        backActor.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>()
        {
          @Override
          public void onTriggered(BaseActor sender)
          {
            performBackButton();
          }
        });
        parentControlGroup.setBackButton(backActor);
        parentControlGroup.setStartHighlightActor(backActor);
        parentControlGroup.setHighlightActor(backActor);
        parentControlGroup.setPinListener(new PinParentControlGroup.PinListener()
        {
          @Override
          public void onPinChanged(String pin)
          {
            try
            {
              // createNewPassword is read when a PIN is entered, so changing it while the screen
              // is open changes which call the next PIN goes to.
              if(createNewPassword)
              {
                manager.updatePin(pin, new PINBoolBoolCompletion(pin));
              }
              else
              {
                manager.checkPin(pin, true, new PINBoolBoolCompletion(pin));
              }
            }
            catch(ParentBaseException e)
            {
              RalmevelApp.getInstance().showPopup(LF.trg("error_header"), e, 5);
            }
          }

          @Override
          public void onCancel()
          {
            // Cancel inside the group is routed to the stage's back press instead of calling
            // listener.onCancel directly.
            getRalmevelStage().onBackPressed();
          }
        });
        parentControlGroup.updateZIndex();
      }
    });
  }

  //</editor-fold>

  private class PINBoolBoolCompletion implements BoolCompletion
  {
    /**
     * Each attempt gets its own completion holding its PIN, so onSuccess reports the PIN that was
     * actually checked or stored.
     */
    private final String pin;

    private PINBoolBoolCompletion(String pin)
    {
      this.pin = pin;
    }

    @Override
    public void onCompleted(boolean successful, Exception exception)
    {
      // On failure the listener is not called; only the error popup shows the exception.
      if(successful)
      {
        if(listener != null)
          listener.onSuccess(pin);
      }
      else
      {
        RalmevelApp.getInstance().showPopup(LF.trg("error_header"), exception, 1);
      }
    }
  }
}
