/*
 * Builds a password-change form with two masked entry fields, a back button and a submit button,
 * laid out as fractions of the screen size in portrait or landscape. Keyboard visibility toggles
 * the inputAtTop flag and re-runs the layout, which raises the input group and hides the logo and
 * header. Visibility is reported both by the stage-level keyboard observer and by each field's own
 * listener. Submission comes from the submit button, or from finishing the confirm field with both
 * fields filled. It checks that the entries match and are at least five characters before handing
 * the password to the registered Listener. The back button and the device back action both call
 * the listener's cancel hook first.
 */
package com.ralmevel.cloud.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.ext.ExtTextField;
import com.ralmevel.cloud.gui.keyboard.IKeyboardManager;
import com.ralmevel.cloud.gui.screen.BaseScreen;
import com.ralmevel.cloud.gui.screen.LoginScreen;
import com.ralmevel.cloud.gui.stage.RalmevelStage;
import com.ralmevel.cloud.ui.UIUtils;
import com.ralmevel.cloud.ui.actors.BackgroundClickListener;
import com.ralmevel.cloud.ui.actors.BackgroundGroup;
import com.ralmevel.cloud.ui.actors.BorderedActor;
import com.ralmevel.cloud.ui.actors.Button;
import com.ralmevel.cloud.ui.group.BaseUIGroup;
import com.ralmevel.cloud.utils.KeyboardObserver;

import org.apache.commons.lang3.StringUtils;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class PasswordChangeScreen extends BaseScreen
{
    private static final String TAG = LoginScreen.class.getSimpleName();

    /**
     * Callback set through setListener. changePassword receives only a password that passed the
     * match and length checks in performAction; cancel fires from the back button and from
     * onBackButton.
     */
    public interface Listener
    {
        void changePassword(PasswordChangeScreen screen, String password);

        void cancel(PasswordChangeScreen screen);
    }

    /**
     * Installed as the stage's main root group in init. resize resets its origin and size to the
     * new window before laying out again.
     */
    private BaseUIGroup rootGroup;

    private Label headerLabel;
    private Image narLogoImage;

    private BackgroundGroup inputGroup;

    private BorderedActor<ExtTextField> passwordField;
    private BorderedActor<ExtTextField> confirmPasswordField;
    private BorderedActor<Button> performChanging;
    private BorderedActor<Button> backButton;

    private Listener listener;
    /**
     * True while the keyboard is shown. Both layout variants read it to choose the raised input
     * position and hide the logo and header, and restoreView reads it to decide whether a back
     * action only lowers the form.
     */
    private boolean inputAtTop;

    /**
     * Field initializers run before this constructor body, so keyboardObserver is already assigned
     * when it is subscribed after init.
     */
    public PasswordChangeScreen()
    {
        init();
        getRalmevelStage().subscribe(keyboardObserver);
    }

    @Override
    public void dispose()
    {
        // Pairs with the subscribe call in the constructor, using the same listener instance.
        getRalmevelStage().unsubscribe(keyboardObserver);
        super.dispose();
    }

    private final KeyboardObserver.Listener keyboardObserver = new KeyboardObserver.Listener()
    {
        @Override
        public void keyboardShown()
        {
            onKeyboardShown(true);
        }

        @Override
        public void keyboardHidden()
        {
            onKeyboardShown(false);
        }
    };

    /**
     * The stage observer and both fields' ext listeners route here. A repeated show or hide only
     * sets the same flag and lays out again.
     */
    private void onKeyboardShown(boolean visible)
    {
        if (visible)
        {
            moveInputToTop();
        }
        else
        {
            restoreInputView();
        }
    }

    private void init()
    {
        final RalmevelApp app = RalmevelApp.getInstance();

        final RalmevelStage stage = getRalmevelStage();
        stage.setDragEnable(false);
        stage.setUseDefaultKeyDispatching(true);

        final Skin skin = app.getAppSkin();

        rootGroup = new BaseUIGroup(skin);
        rootGroup.setKeyboardManager(stage);
        // The root group is registered with the stage before any child is added; every other actor
        // hangs off it or off inputGroup.
        getRalmevelStage().setMainRootGroup(rootGroup);
        rootGroup.setPosition(0, 0);

        narLogoImage = new Image(getRegion("narinterface", "NarLogo"));
        rootGroup.addActor(narLogoImage);

        headerLabel = new Label(tr("change_header"), UIUtils.headerLabelStyle);
        headerLabel.setAlignment(Align.center);
        rootGroup.addActor(headerLabel);

        inputGroup = new BackgroundGroup(getRegion("interface", "common_back_ground"));
        rootGroup.addActor(inputGroup);

        passwordField = new BorderedActor<>(new ExtTextField("", UIUtils.textFieldStyle));
        passwordField.actor.setFocusTraversal(false);
        passwordField.actor.setPasswordMode(true);
        passwordField.actor.setPasswordCharacter('*');
        passwordField.actor.setMessageText(tr("password"));
        // Enter is configured as NEXT on both fields. Only the confirm field acts on finishing,
        // through its onFinished below.
        passwordField.actor.setKeyboardInfo(new IKeyboardManager.KeyboardInfo(IKeyboardManager.KeyboardType.DEFAULT,
                IKeyboardManager.EnterType.NEXT, true));

        passwordField.actor.setExtListener(new ExtTextField.ExtListener()
        {
            @Override
            public void onKeyboardShown(ExtTextField textField, boolean visible)
            {
                PasswordChangeScreen.this.onKeyboardShown(visible);
            }

            @Override
            public void onTextFieldChanged(ExtTextField textField)
            {
                // do nothing
            }

            // Finishing the first field submits nothing; the form is sent only from the confirm
            // field or the submit button.
            @Override
            public void onFinished(ExtTextField textField)
            {
            }
        });
        inputGroup.addActor(passwordField);

        confirmPasswordField = new BorderedActor<>(new ExtTextField("", UIUtils.textFieldStyle));
        confirmPasswordField.actor.setMessageText(tr("confirm_password"));
        confirmPasswordField.actor.setFocusTraversal(false);
        confirmPasswordField.actor.setPasswordMode(true);
        confirmPasswordField.actor.setPasswordCharacter('*');
        confirmPasswordField.actor.setKeyboardInfo(new IKeyboardManager.KeyboardInfo(IKeyboardManager.KeyboardType.DEFAULT,
                IKeyboardManager.EnterType.NEXT, true));

        confirmPasswordField.actor.setExtListener(new ExtTextField.ExtListener()
        {
            @Override
            public void onKeyboardShown(ExtTextField textField, boolean visible)
            {
                PasswordChangeScreen.this.onKeyboardShown(visible);
            }

            @Override
            public void onTextFieldChanged(ExtTextField textField)
            {
                // do nothing
            }

            @Override
            public void onFinished(ExtTextField textField)
            {
                // StringUtils.isEmpty treats both null and "" as empty, so an empty field never
                // triggers a submit from the keyboard. performAction still applies the match and
                // length checks.
                if (!StringUtils.isEmpty(passwordField.actor.getText())
                        && !StringUtils.isEmpty(confirmPasswordField.actor.getText()))
                {
                    performAction();
                }
            }
        });
        inputGroup.addActor(confirmPasswordField);

        backButton = new BorderedActor<>(new Button(tr("back"), UIUtils.labelStyle), null,
                RalmevelApp.getInstance().getDrawablePatchDrawable("uiinterface", "InputRed"));
        backButton.actor.setAlignment(Align.left);
        backButton.actor.setActivatedListener(new Button.ButtonListener()
        {
            @Override
            public void onActivated(Button button)
            {

                if (listener != null)
                {
                    listener.cancel(PasswordChangeScreen.this);
                }

                // The back button leaves the screen itself through the kernel, after cancel.
                // onBackButton instead defers to the base class after cancel.
                AbstractScreen.getKernel().previousScreen(true);
            }
        });
        rootGroup.addActor(backButton);

        performChanging = new BorderedActor<>(new Button(tr("change_password"), UIUtils.redLabelStyle), null,
                RalmevelApp.getInstance().getDrawablePatchDrawable("uiinterface", "InputRed"));
        performChanging.actor.setAlignment(Align.right);
        performChanging.actor.setActivatedListener(new Button.ButtonListener()
        {
            @Override
            public void onActivated(Button button)
            {
                performAction();
            }
        });
        rootGroup.addActor(performChanging);

        rootGroup.addListener(new BackgroundClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // A tap on the background clears focus and hides the onscreen keyboard, then
                // lowers the form directly rather than waiting for a keyboard-hidden notification.
                stage.setKeyboardFocus(null);
                Gdx.input.setOnscreenKeyboardVisible(false);
                restoreInputView();
            }
        });

        rootGroup.setupTransitions(passwordField, null, confirmPasswordField, null, null, confirmPasswordField);
        rootGroup.setupTransitions(confirmPasswordField, passwordField, backButton, null, null, null);
        rootGroup.setupTransitions(backButton, confirmPasswordField, performChanging, null, performChanging, null);
        rootGroup.setupTransitions(performChanging, confirmPasswordField, null, backButton, null, null);

        // passwordField starts highlighted, so key navigation begins at the first entry field.
        rootGroup.setDefaultHighlightedActor(passwordField);

        // The first layout uses the Gdx.graphics size at construction; resize lays everything out
        // again for later size changes.
        layout();
    }

    /**
     * Runs on every show, so translations are re-read each time the screen appears, not only at
     * construction.
     */
    private void updateTexts()
    {
        headerLabel.setText(tr("change_header"));

        passwordField.actor.setMessageText(tr("password"));
        confirmPasswordField.actor.setMessageText(tr("confirm_password"));
        backButton.actor.setText(tr("back"));
        performChanging.actor.setText(tr("change_password"));
    }

    /**
     * Mismatch is checked before length. "abcde" and "abcdf" show the mismatch message; "abcd"
     * twice passes equality but fails 4 < 5. StringUtils.equals is null-safe, and the null test
     * guards the length call. With no listener set, a valid password produces no effect.
     */
    private void performAction()
    {
        {
            final String password = passwordField.actor.getText();

            final String confirmPassword = confirmPasswordField.actor.getText();
            if (!StringUtils.equals(password, confirmPassword))
            {
                RalmevelApp.getInstance().showMessage(tr("error", "password_mismatch", "header"),
                        tr("error", "password_mismatch", "msg"));
                return;
            }

            if (password == null || password.length() < 5)
            {
                RalmevelApp.getInstance().showMessage(tr("error", "short_password", "header"),
                        tr("error", "short_password", "msg"));
                return;
            }

            if (listener != null)
            {
                listener.changePassword(this, password);
            }
        }
    }

    private void layout()
    {
        // The variant is chosen from the OS layout's orientation flag, not by comparing width and
        // height.
        if (RalmevelApp.getInstance().getOsInfo().getLayout().isVerticalOrientation())
        {
            layoutPortait();
        }
        else
        {
            layoutLandscape();
        }
    }

    /**
     * For a 1000x600 window: the logo is 100 square at (450, 360), and the header band spans x 100
     * to 900 at y 315. The input group is 400x150 at (300, 150), or at (300, 420) when raised. The
     * two buttons are each 200 wide, at x 300 and x 500, together matching the input group's span.
     */
    private void layoutLandscape()
    {
        final float width = Gdx.graphics.getWidth();
        final float height = Gdx.graphics.getHeight();

        if (inputAtTop)
        {
            narLogoImage.setVisible(false);
            headerLabel.setVisible(false);
        }
        else
        {
            narLogoImage.setVisible(true);
            headerLabel.setVisible(true);
        }
        final float size = 0.1f * width;
        narLogoImage.setPosition(0.5f * width - size / 2, 0.6f * height);
        narLogoImage.setSize(size, size);

        headerLabel.setPosition(0.1f * width, 0.525f * height);
        headerLabel.setSize(0.8f * width, 0.05f * height);

        if (inputAtTop)
        {
            inputGroup.setPosition(0.3f * width, 0.7f * height);
            inputGroup.setSize(0.39999998f * width, 0.25f * height);
        }
        else
        {
            inputGroup.setPosition(0.3f * width, 0.25f * height);
            inputGroup.setSize(0.39999998f * width, 0.25f * height);
        }

        // Field coordinates are relative to inputGroup. The confirm field sits at the bottom with
        // height 60 in the example; the password field starts at 66, leaving a gap of 0.01 of the
        // height.
        confirmPasswordField.setPosition(0f, 0f);
        confirmPasswordField.setSize(inputGroup.getWidth(), 0.1f * height);

        passwordField.setPosition(0f, 0.11000001f * height);
        passwordField.setSize(inputGroup.getWidth(), 0.1f * height);

        {
            final float w = 0.39999998f * width;
            // The buttons are placed on rootGroup, not inside inputGroup, so they stay near the
            // bottom even when the input group is raised.
            backButton.setPosition(0.3f * width, 0.02f * height);
            backButton.setSize(w / 2, 0.10f * height);
            performChanging.setPosition(width / 2, 0.02f * height);
            performChanging.setSize(w / 2, 0.10f * height);
        }
    }

    /**
     * For a 600x1000 window: the logo is 120 square at (240, 700), and the input group is
     * 480x157.5 at (60, 420), or at (60, 600) when raised. The fields are each 75 high, with the
     * password field at 82.5, so its top edge lands exactly at the group height of 157.5.
     */
    private void layoutPortait()
    {
        final float width = Gdx.graphics.getWidth();
        final float height = Gdx.graphics.getHeight();

        if (inputAtTop)
        {
            narLogoImage.setVisible(false);
            headerLabel.setVisible(false);
        }
        else
        {
            narLogoImage.setVisible(true);
            headerLabel.setVisible(true);
        }
        final float size = 0.2f * width;
        narLogoImage.setPosition(0.5f * width - size / 2, 0.7f * height);
        narLogoImage.setSize(size, size);

        headerLabel.setPosition(0.1f * width, 0.58f * height);
        headerLabel.setSize(0.8f * width, 0.1f * height);

        if (inputAtTop)
        {
            inputGroup.setPosition(0.1f * width, 0.6f * height);
            inputGroup.setSize(0.8f * width, 0.1575f * height);
        }
        else
        {
            inputGroup.setPosition(0.1f * width, 0.42f * height);
            inputGroup.setSize(0.8f * width, 0.1575f * height);
        }

        confirmPasswordField.setPosition(0f, 0f);
        confirmPasswordField.setSize(0.8f * width, 0.075f * height);

        passwordField.setPosition(0f, 0.0825f * height);
        passwordField.setSize(0.8f * width, 0.075f * height);

        backButton.setPosition(0.1f * width, 0.02f * height);
        // Each button is width/2 - 0.2*width wide, which is 180 for a width of 600. Back spans 60
        // to 240 and submit spans 360 to 540, mirroring the 0.1 side margins.
        backButton.setSize(width / 2 - 0.2f * width, 0.075f * height);
        performChanging.setPosition(width / 2 + 0.1f * width, 0.02f * height);
        performChanging.setSize(width / 2 - 0.2f * width, 0.075f * height);
    }

    private void moveInputToTop()
    {
        // The flag must be set before layout(), since both layout variants read it to place the
        // input group.
        inputAtTop = true;
        layout();
    }

    private void restoreInputView()
    {
        inputAtTop = false;
        layout();
    }

    @Override
    protected boolean restoreView()
    {
        // While the form is raised, a back action only lowers it and reports the action as handled
        // instead of leaving the screen.
        if (inputAtTop)
        {
            restoreInputView();
            return true;
        }
        else
        {
            return super.restoreView();
        }
    }

    public Listener getListener()
    {
        return listener;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    @Override
    public void show()
    {
        super.show();
        updateTexts();
    }

    @Override
    public void hide()
    {
        super.hide();
    }

    @Override
    public boolean onBackButton()
    {
        // cancel is called before the base class handles the back action.
        if (listener != null)
        {
            listener.cancel(this);
        }

        return super.onBackButton();
    }

    @Override
    public void resize(int width, int height)
    {
        super.resize(width, height);
        // The root group is re-anchored and resized to the new dimensions before layout()
        // recomputes every child from Gdx.graphics.
        rootGroup.setPosition(0, 0);
        rootGroup.setSize(width, height);
        layout();
    }
}
