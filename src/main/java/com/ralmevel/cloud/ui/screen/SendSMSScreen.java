/*
 * Screen where the user types a code received by SMS. It is built once in the constructor and
 * driven by a Logic object supplied later through setLogic. Each show clears the field, pulls the
 * header and action texts from Logic, and starts continuous rendering, which hide stops. A
 * non-empty code goes to Logic.performActionWithCode from the action button or from the field's
 * finish callback; the back button and the system back button call Logic.cancel. Keyboard events,
 * from both the stage observer and the field, set inputAtTop, which lays the screen out again: the
 * input group moves up and the logo and header are hidden.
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

/**
 * Entry of the code sent by SMS. The header, the action and what happens with the code come from
 * the Logic set by the flow that shows this screen.
 */
public class SendSMSScreen extends BaseScreen {

	/**
	 * Supplied by the flow that shows the screen. While no Logic is set, every call the screen
	 * would make to it is skipped, and the header and action texts stay empty.
	 */
	public interface Logic {
		String getHeader();

		String getActionButtonText();

		void resendSmsCode();

		void performActionWithCode(String code);

		void cancel();
	}

	private BaseUIGroup rootGroup;
	private Image narLogoImage;
	private BackgroundGroup inputGroup;
	private Label headerLabel;
	private BorderedActor<ExtTextField> codeField;
	private BorderedActor<Button> backButton;
	private BorderedActor<Button> resendButton;
	private BorderedActor<Button> actionButton;

	private Logic logic;
	/**
	 * True while the keyboard is up. layout() then moves inputGroup to 0.6 of the height and hides
	 * the logo and the header.
	 */
	private boolean inputAtTop = false;

	/**
	 * Subscribed to the stage in the constructor and unsubscribed in dispose, so the stage's
	 * keyboard events lay this screen out again.
	 */
	private final KeyboardObserver.Listener keyboardObserver = new KeyboardObserver.Listener() {
		@Override
		public void keyboardShown() {
			setInputAtTop(true);
		}

		@Override
		public void keyboardHidden() {
			setInputAtTop(false);
		}
	};

	public SendSMSScreen() {
		init();

		// Subscribed only after init, because a keyboard event calls layout(), which uses the
		// actors that init creates.
		getRalmevelStage().subscribe(keyboardObserver);
	}

	@Override
	public void dispose() {
		getRalmevelStage().unsubscribe(keyboardObserver);
		super.dispose();
	}

	public void setLogic(Logic logic) {
		this.logic = logic;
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

		headerLabel = new Label("", UIUtils.headerLabelStyle);
		headerLabel.setAlignment(Align.center);
		rootGroup.addActor(headerLabel);

		// The bordered frame is what gets placed; the text field itself is reached through
		// codeField.actor.
		codeField = new BorderedActor<>(new ExtTextField("", UIUtils.textFieldStyle));
		codeField.actor.setAlignment(Align.left);
		codeField.actor.setMessageText(tr("sms_code"));
		codeField.actor.setFocusTraversal(false);
		// Asks for a numeric keyboard with a Done enter key.
		codeField.actor.setKeyboardInfo(new IKeyboardManager.KeyboardInfo(IKeyboardManager.KeyboardType.NUMBERS, IKeyboardManager.EnterType.DONE, false));
		codeField.actor.setExtListener(new ExtTextField.ExtListener() {
			@Override
			public void onKeyboardShown(ExtTextField textField, boolean shown) {
				setInputAtTop(shown);
			}

			@Override
			public void onTextFieldChanged(ExtTextField field) {

			}

			@Override
			public void onFinished(ExtTextField field) {
				// Finishing with an empty field does nothing here. The action button, on the same
				// empty field, shows the empty_code message instead.
				if (!StringUtils.isEmpty(field.getText()))
					performAction();
			}
		});
		inputGroup.addActor(codeField);

		backButton = new BorderedActor<Button>(new Button(tr("back"), UIUtils.labelStyle), null, app.getDrawablePatchDrawable("uiinterface", "InputRed"));
		backButton.actor.setAlignment(Align.left);
		backButton.actor.setActivatedListener(new Button.ButtonListener() {
			@Override
			public void onActivated(Button button) {
				// The back button both cancels the flow and leaves the screen. The system back
				// button goes through onBackButton instead.
				cancel();
				AbstractScreen.getKernel().previousScreen(true);
			}
		});
		rootGroup.addActor(backButton);

		resendButton = new BorderedActor<Button>(new Button(tr("resend_sms"), UIUtils.labelStyle), null, app.getDrawablePatchDrawable("uiinterface", "InputRed"));
		resendButton.actor.setAlignment(Align.center);
		resendButton.actor.setActivatedListener(new Button.ButtonListener() {
			@Override
			public void onActivated(Button button) {
				if (logic != null)
					logic.resendSmsCode();
			}
		});
		rootGroup.addActor(resendButton);

		actionButton = new BorderedActor<Button>(new Button("", UIUtils.redLabelStyle), null, app.getDrawablePatchDrawable("uiinterface", "InputRed"));
		actionButton.actor.setAlignment(Align.right);
		actionButton.actor.setActivatedListener(new Button.ButtonListener() {
			@Override
			public void onActivated(Button button) {
				performAction();
			}
		});
		rootGroup.addActor(actionButton);

		// Fires only for taps on rootGroup's own background, not on the field or the buttons. It
		// drops keyboard focus, hides the on-screen keyboard and lowers the input.
		rootGroup.addListener(new BackgroundClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				stage.setKeyboardFocus(null);
				Gdx.input.setOnscreenKeyboardVisible(false);
				setInputAtTop(false);
			}
		});

		// Focus navigation for key-driven input: from the field down to back, then along the
		// bottom row back, resend, action, and from each button up to the field. This matches
		// where layout() places them.
		rootGroup.setupTransitions(codeField, null, backButton, null, null, null);
		rootGroup.setupTransitions(backButton, codeField, null, null, resendButton, null);
		rootGroup.setupTransitions(resendButton, codeField, null, backButton, actionButton, null);
		rootGroup.setupTransitions(actionButton, codeField, null, resendButton, null, null);

		rootGroup.setDefaultHighlightedActor(codeField);
	}

	/**
	 * Rereads every text on each show, so a newly set Logic or a changed language shows without
	 * rebuilding the screen.
	 */
	private void updateTexts() {
		headerLabel.setText(logic != null ? logic.getHeader() : "");
		actionButton.actor.setText(logic != null ? logic.getActionButtonText() : "");
		codeField.actor.setMessageText(tr("sms_code"));
		backButton.actor.setText(tr("back"));
		resendButton.actor.setText(tr("resend_sms"));
	}

	/**
	 * An empty or null code shows the error/empty_code message and stops. Otherwise the raw text
	 * goes to Logic unchanged, with no trimming or digit check.
	 */
	private void performAction() {
		final String code = codeField.actor.getText();
		if (code == null || code.length() == 0) {
			RalmevelApp.getInstance().showMessage(tr("error", "empty_code", "header"), tr("error", "empty_code", "msg"));
			return;
		}
		if (logic != null)
			logic.performActionWithCode(code);
	}

	private void cancel() {
		if (logic != null)
			logic.cancel();
	}

	/**
	 * Each change lays the screen out again at once, with no animation.
	 */
	private void setInputAtTop(boolean atTop) {
		inputAtTop = atTop;
		layout();
	}

	/**
	 * A raised input counts as a view to restore: lowering it consumes the request. Otherwise the
	 * base class decides.
	 */
	@Override
	protected boolean restoreView() {
		if (inputAtTop) {
			setInputAtTop(false);
			return true;
		}

		return super.restoreView();
	}

	/**
	 * Same column as the recovery screens: 0.1w..0.9w in portrait, 0.3w..0.7w in landscape; the
	 * three buttons share the bottom row.
	 */
	private void layout() {
		float w = (float) Gdx.graphics.getWidth();
		float h = (float) Gdx.graphics.getHeight();
		boolean portrait = RalmevelApp.getInstance().getOsInfo().getLayout().isVerticalOrientation();

		// Logo and header would overlap a raised input group, so they are hidden while it is up.
		narLogoImage.setVisible(!inputAtTop);
		headerLabel.setVisible(!inputAtTop);

		// Portrait with w = 1000 and h = 2000: the logo is 200 wide, at x = 400 and y = 1400.
		final float narLogoSize = w * (portrait ? 0.2F : 0.1F);
		narLogoImage.setPosition(w * 0.5F - narLogoSize / 2, h * (portrait ? 0.7F : 0.6F));
		narLogoImage.setSize(narLogoSize, narLogoSize);

		headerLabel.setPosition(w * 0.1F, h * (portrait ? 0.58F : 0.525F));
		headerLabel.setSize(w * 0.8F, h * (portrait ? 0.1F : 0.05F));

		final float left = w * (portrait ? 0.1F : 0.3F);
		final float width = w * (portrait ? 0.8F : 0.4F);
		// A raised input sits at 0.6h in either orientation; otherwise at 0.35h in portrait and
		// 0.25h in landscape. With h = 2000 in portrait that is y = 1200 raised and y = 700
		// lowered.
		inputGroup.setPosition(left, h * (inputAtTop ? 0.6F : (portrait ? 0.35F : 0.25F)));
		inputGroup.setSize(width, h * 0.16875F);

		// Placed relative to inputGroup. 0.09375h + 0.075h = 0.16875h, so the field's top edge
		// meets the group's top edge.
		codeField.setPosition(0, h * 0.09375F);
		codeField.setSize(width, h * 0.075F);

		// The buttons belong to rootGroup, so their x starts at left in screen terms, unlike
		// codeField. With width 800 they are 266.67 wide, at x = 100, 366.67 and 633.33.
		final float buttonWidth = width / 3F;
		// The button row stays at 0.02h whether or not the input is raised.
		backButton.setPosition(left, h * 0.02F);
		backButton.setSize(buttonWidth, h * 0.075F);
		resendButton.setPosition(left + buttonWidth, h * 0.02F);
		resendButton.setSize(buttonWidth, h * 0.075F);
		actionButton.setPosition(left + 2 * buttonWidth, h * 0.02F);
		actionButton.setSize(buttonWidth, h * 0.075F);
	}

	@Override
	public void show() {
		super.show();

		// The field is cleared on every show, so a code from an earlier visit never carries over.
		codeField.actor.setText("");
		updateTexts();
		// Paired with stopContinuousRendering in hide, both keyed by this screen.
		RalmevelApp.getInstance().startContinuousRendering(this);
	}

	@Override
	public void hide() {
		super.hide();
		RalmevelApp.getInstance().stopContinuousRendering(this);
	}

	@Override
	public boolean onBackButton() {
		// On Android a raised input is only lowered (restoreView) and the screen stays.
		boolean stays = inputAtTop && RalmevelApp.getInstance().getOsInfo().getPlatform() == RalmevelApp.OsInfo.Platform.Android;
		// In every other case, including a raised input on platforms other than Android,
		// Logic.cancel runs before the base handling.
		if (!stays)
			cancel();

		return super.onBackButton();
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// rootGroup takes the new size before layout(). layout() itself reads the size from
		// Gdx.graphics, not from these arguments.
		rootGroup.setPosition(0, 0);
		rootGroup.setSize(width, height);
		layout();
	}
}
