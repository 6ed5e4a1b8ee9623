/*
 * Builds a password-recovery screen where the user types a phone number and sends it, either with
 * the send button or by finishing the field. performAction creates a ForgotPasswordLogic and gives
 * it callbacks that show the SMS-code screen, then the password-change screen, and finally the
 * login screen with a completion message. Keyboard notifications come from the stage observer and
 * from the text field. Both set inputAtTop and re-run layout, which places every actor as a
 * fraction of the screen size for portrait or landscape. inProgress stops a second recovery from
 * starting while one is running. The constructor builds the actors and subscribes the observer,
 * and dispose unsubscribes it.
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
import com.ralmevel.cloud.managers.logic.ForgotPasswordLogic;
import com.ralmevel.cloud.ui.UIUtils;
import com.ralmevel.cloud.ui.actors.BackgroundClickListener;
import com.ralmevel.cloud.ui.actors.BackgroundGroup;
import com.ralmevel.cloud.ui.actors.BorderedActor;
import com.ralmevel.cloud.ui.actors.Button;
import com.ralmevel.cloud.ui.group.BaseUIGroup;
import com.ralmevel.cloud.utils.KeyboardObserver;

import org.apache.commons.lang3.StringUtils;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class ForgotPasswordScreen extends BaseScreen {
	private BaseUIGroup rootGroup;
	private Image narLogoImage;
	private BackgroundGroup inputGroup;
	private Label headerLabel;
	private BorderedActor<ExtTextField> phoneNumberField;
	private BorderedActor<Button> backButton;
	private BorderedActor<Button> sendSMSButton;

	/**
	 * Held in a final field so that dispose passes unsubscribe the same instance the constructor
	 * subscribed.
	 */
	private final KeyboardObserver.Listener keyboardObserver = new KeyboardObserver.Listener() {
		@Override
		public void keyboardShown() {
			onKeyboardShown(true);
		}

		@Override
		public void keyboardHidden() {
			onKeyboardShown(false);
		}
	};

	/**
	 * When true, layout hides the logo and header and lifts inputGroup to 60% of the screen
	 * height. restoreView then uses the first back action to lower it again.
	 */
	private boolean inputAtTop = false;
	/**
	 * Set just before logic.start and cleared by onError, by cancel on the SMS screen and by
	 * completed. While it is true, performAction returns at once.
	 */
	private boolean inProgress = false;

	public ForgotPasswordScreen() {
		init();

		getRalmevelStage().subscribe(keyboardObserver);
	}

	@Override
	public void dispose() {
		getRalmevelStage().unsubscribe(keyboardObserver);
		super.dispose();
	}

	private void onKeyboardShown(boolean visible) {
		if (visible) {
			moveInputToTop();
		} else {
			restoreInputView();
		}
	}

	private void init() {
		final RalmevelApp app = RalmevelApp.getInstance();
		final RalmevelStage stage = getRalmevelStage();
		stage.setDragEnable(false);
		stage.setUseDefaultKeyDispatching(true);

		Skin skin = app.getAppSkin();
		rootGroup = new BaseUIGroup(skin);
		rootGroup.setKeyboardManager(stage);
		getRalmevelStage().setMainRootGroup(rootGroup);
		rootGroup.setPosition(0, 0);

		narLogoImage = new Image(getRegion("narinterface", "NarLogo"));
		rootGroup.addActor(narLogoImage);

		inputGroup = new BackgroundGroup(getRegion("interface", "common_back_ground"));
		rootGroup.addActor(inputGroup);

		headerLabel = new Label(tr("recovery_header"), UIUtils.headerLabelStyle);
		headerLabel.setAlignment(Align.center);
		rootGroup.addActor(headerLabel);

		phoneNumberField = new BorderedActor<>(new ExtTextField("", UIUtils.textFieldStyle));
		phoneNumberField.actor.setAlignment(Align.left);
		phoneNumberField.actor.setMessageText(tr("phone_number"));
		phoneNumberField.actor.setFocusTraversal(false);
		phoneNumberField.actor.setKeyboardInfo(new IKeyboardManager.KeyboardInfo(IKeyboardManager.KeyboardType.PHONE, IKeyboardManager.EnterType.NEXT, false));
		phoneNumberField.actor.setExtListener(new ExtTextField.ExtListener() {
			@Override
			public void onKeyboardShown(ExtTextField textField, boolean shown) {
				ForgotPasswordScreen.this.onKeyboardShown(shown);
			}

			@Override
			public void onTextFieldChanged(ExtTextField field) {

			}

			@Override
			public void onFinished(ExtTextField field) {
				// An empty field does nothing here, whereas the send button on an empty field
				// shows the no_phone message.
				if (!StringUtils.isEmpty(field.getText()))
					performAction();
			}
		});
		inputGroup.addActor(phoneNumberField);

		backButton = new BorderedActor<Button>(new Button(tr("back"), UIUtils.labelStyle), null, RalmevelApp.getInstance().getDrawablePatchDrawable("uiinterface", "InputRed"));
		backButton.actor.setAlignment(Align.left);
		backButton.actor.setActivatedListener(new Button.ButtonListener() {
			@Override
			public void onActivated(Button button) {
				AbstractScreen.getKernel().previousScreen(true);
			}
		});
		rootGroup.addActor(backButton);

		sendSMSButton = new BorderedActor<Button>(new Button(tr("send_sms"), UIUtils.redLabelStyle), null, RalmevelApp.getInstance().getDrawablePatchDrawable("uiinterface", "InputRed"));
		sendSMSButton.actor.setAlignment(Align.right);
		sendSMSButton.actor.setActivatedListener(new Button.ButtonListener() {
			@Override
			public void onActivated(Button button) {
				performAction();
			}
		});
		rootGroup.addActor(sendSMSButton);

		// Drops keyboard focus, hides the on-screen keyboard and restores the layout directly,
		// without waiting for a keyboard-hidden notification.
		rootGroup.addListener(new BackgroundClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				stage.setKeyboardFocus(null);
				Gdx.input.setOnscreenKeyboardVisible(false);
				restoreInputView();
			}
		});

		// Each call links an actor to its navigation neighbours, and a null argument leaves that
		// slot without a target.
		rootGroup.setupTransitions(phoneNumberField, null, backButton, null, null, null);
		rootGroup.setupTransitions(backButton, phoneNumberField, sendSMSButton, null, sendSMSButton, null);
		rootGroup.setupTransitions(sendSMSButton, phoneNumberField, null, backButton, null, null);

		rootGroup.setDefaultHighlightedActor(phoneNumberField);
	}

	/**
	 * Called on every show so that texts pick up the current translations, including a language
	 * change made after init set them.
	 */
	private void updateTexts() {
		headerLabel.setText(tr("recovery_header"));
		phoneNumberField.actor.setMessageText(tr("phone_number"));
		backButton.actor.setText(tr("back"));
		sendSMSButton.actor.setText(tr("send_sms"));
	}

	/**
	 * Checks the number, then builds a fresh logic object per attempt. The anonymous callbacks
	 * below capture that object and the number, so a resend on the SMS screen restarts with the
	 * same number.
	 */
	private void performAction() {
		if (inProgress)
			return;

		final String phoneNumber = phoneNumberField.actor.getText();
		// Empty input shows an error and leaves inProgress false, so the user can retry.
		if (phoneNumber == null || phoneNumber.length() == 0) {
			RalmevelApp.getInstance().showMessage(tr("error", "no_phone", "header"), tr("error", "no_phone", "msg"));
			return;
		}

		final ForgotPasswordLogic logic = new ForgotPasswordLogic();

		final PasswordChangeScreen.Listener passwordListener = new PasswordChangeScreen.Listener() {
			@Override
			public void cancel(PasswordChangeScreen screen) {

			}

			@Override
			public void changePassword(PasswordChangeScreen screen, String password) {
				logic.changePassword(password);
			}
		};

		// Handed to SendSMSScreen. Resend resets the logic and starts it again, and cancel resets
		// and closes it and allows a new attempt from this screen.
		final SendSMSScreen.Logic smsLogic = new SendSMSScreen.Logic() {
			@Override
			public String getHeader() {
				return tr("recovery_header");
			}

			@Override
			public String getActionButtonText() {
				return tr("recovery");
			}

			@Override
			public void resendSmsCode() {
				logic.reset();
				logic.start(phoneNumber);
			}

			@Override
			public void performActionWithCode(String code) {
				logic.checkSmsCode(code);
			}

			@Override
			public void cancel() {
				logic.reset();
				logic.close();
				inProgress = false;
			}
		};

		logic.setListener(new ForgotPasswordLogic.Listener() {
			@Override
			public void onError(ForgotPasswordLogic logic, String text1, String text2) {
				// After a failed request the send button can start a new attempt.
				inProgress = false;
				RalmevelApp.getInstance().showMessage(text1, text2);
			}

			@Override
			public void showSmsScreen(ForgotPasswordLogic logic) {
				// Hides the keyboard before switching screens, so it does not stay over the next
				// one.
				Gdx.input.setOnscreenKeyboardVisible(false);
				final SendSMSScreen screen = AbstractScreen.getKernel().getScreen(SendSMSScreen.class);
				screen.setLogic(smsLogic);
				AbstractScreen.getKernel().showScreen(SendSMSScreen.class, true);
			}

			@Override
			public void showPasswordChangeScreen(ForgotPasswordLogic logic) {
				Gdx.input.setOnscreenKeyboardVisible(false);
				final PasswordChangeScreen screen = AbstractScreen.getKernel().getScreen(PasswordChangeScreen.class);
				screen.setListener(passwordListener);
				AbstractScreen.getKernel().showScreen(PasswordChangeScreen.class);
			}

			@Override
			public void completed(ForgotPasswordLogic logic) {
				AbstractScreen.getKernel().clearBackStack();
				AbstractScreen.getKernel().showScreen(LoginScreen.class);
				inProgress = false;

				final String text1 = tr("completed", "header");
				final String text2 = tr("completed", "msg");
				RalmevelApp.getInstance().showMessage(text1, text2);
			}
		});

		// Set before start, so that an error reported during start clears it and is not
		// overwritten afterwards.
		inProgress = true;
		logic.start(phoneNumber);
	}

	private void moveInputToTop() {
		inputAtTop = true;
		layout();
	}

	private void restoreInputView() {
		inputAtTop = false;
		layout();
	}

	/**
	 * Reports the back action as handled when it only lowered the lifted input. Otherwise the base
	 * screen decides.
	 */
	@Override
	protected boolean restoreView() {
		if (inputAtTop) {
			restoreInputView();
			return true;
		}

		return super.restoreView();
	}

	/**
	 * Chooses the layout from the platform's reported orientation, not from the width and height
	 * passed to resize.
	 */
	private void layout() {
		if (RalmevelApp.getInstance().getOsInfo().getLayout().isVerticalOrientation())
			layoutPortait();
		else
			layoutLandscape();
	}

	/**
	 * Example for 1080x1920: the logo is 216 square at (432, 1344). inputGroup is 864x324 at (108,
	 * 672), or at y 1152 when lifted. The back and send buttons are each 324 wide at x 108 and
	 * 648, so send ends at 972, the right edge of inputGroup.
	 */
	private void layoutPortait() {
		float w = (float) Gdx.graphics.getWidth();
		float h = (float) Gdx.graphics.getHeight();

		if (inputAtTop) {
			narLogoImage.setVisible(false);
			headerLabel.setVisible(false);
		} else {
			narLogoImage.setVisible(true);
			headerLabel.setVisible(true);
		}

		// Logo and header are positioned even while hidden, so they are already placed when shown
		// again.
		final float narLogoSize = w * 0.2F;
		narLogoImage.setPosition(w * 0.5F - narLogoSize / 2, h * 0.7F);
		narLogoImage.setSize(narLogoSize, narLogoSize);

		headerLabel.setPosition(w * 0.1F, h * 0.58F);
		headerLabel.setSize(w * 0.8F, h * 0.1F);

		if (inputAtTop) {
			inputGroup.setPosition(w * 0.1F, h * 0.6F);
			inputGroup.setSize(w * 0.8F, h * 0.16875F);
		} else {
			inputGroup.setPosition(w * 0.1F, h * 0.35F);
			inputGroup.setSize(w * 0.8F, h * 0.16875F);
		}

		// This field lives inside inputGroup, so these are local coordinates. Its width is read
		// from inputGroup, so this must come after inputGroup.setSize.
		phoneNumberField.setPosition(0, h * 0.09375F);
		phoneNumberField.setSize(inputGroup.getWidth(), h * 0.075F);

		backButton.setPosition(w * 0.1F, h * 0.02F);
		backButton.setSize(w / 2F - 0.2F * w, h * 0.075F);

		sendSMSButton.setPosition(w / 2F + 0.1F * w, h * 0.02F);
		sendSMSButton.setSize(w / 2F - 0.2F * w, h * 0.075F);
	}

	/**
	 * Example for 1920x1080: the logo is 192 square at (864, 648). inputGroup is 768 wide at x 576
	 * and y 270, or 648 when lifted. The buttons are 384 wide at x 576 and 960, together spanning
	 * exactly the width of inputGroup.
	 */
	private void layoutLandscape() {
		float w = (float) Gdx.graphics.getWidth();
		float h = (float) Gdx.graphics.getHeight();

		if (inputAtTop) {
			narLogoImage.setVisible(false);
			headerLabel.setVisible(false);
		} else {
			narLogoImage.setVisible(true);
			headerLabel.setVisible(true);
		}

		final float narLogoSize = w * 0.1F;
		narLogoImage.setPosition(w * 0.5F - narLogoSize / 2, h * 0.6F);
		narLogoImage.setSize(narLogoSize, narLogoSize);

		headerLabel.setPosition(w * 0.1F, h * 0.525F);
		headerLabel.setSize(w * 0.8F, h * 0.05F);

		if (inputAtTop) {
			inputGroup.setPosition(w * 0.3F, h * 0.6F);
			inputGroup.setSize(w * 0.39999998F, h * 0.16875F);
		} else {
			inputGroup.setPosition(w * 0.3F, h * 0.25F);
			inputGroup.setSize(w * 0.39999998F, h * 0.16875F);
		}

		phoneNumberField.setPosition(0, h * 0.09375F);
		phoneNumberField.setSize(inputGroup.getWidth(), h * 0.075F);

		backButton.setPosition(w * 0.3F, h * 0.02F);
		backButton.setSize(w * 0.39999998F / 2F, h * 0.075F);

		sendSMSButton.setPosition(w / 2F, h * 0.02F);
		sendSMSButton.setSize(w * 0.39999998F / 2F, h * 0.075F);
	}

	@Override
	public void show() {
		super.show();

		updateTexts();
		// Paired with stopContinuousRendering in hide.
		RalmevelApp.getInstance().startContinuousRendering(this);
	}

	@Override
	public void hide() {
		super.hide();
		RalmevelApp.getInstance().stopContinuousRendering(this);
	}

	@Override
	public void resize(int width, int height) {
		// The root group is stretched to the new size before layout recomputes every child
		// position.
		super.resize(width, height);
		rootGroup.setPosition(0, 0);
		rootGroup.setSize(width, height);
		layout();
	}
}
