/*
 * Builds and runs the sign-in screen: a tile grid with login and password inputs, plus go,
 * forgot-password, register and back buttons. The constructor defers createActors through
 * GdxUtils.postRunnable, so the actor fields can be null until it runs, and updateActorState
 * checks for that. Two flags, fromSettings and noBack, are shared by the button listeners, the
 * auth listener and onBackButton, and they decide what back and go do. A sign-in goes through
 * AuthRequestsManager. On success the screen subscribes, clears the back stack and shows
 * InitScreen; on failure it resets both flags and maps the error message to a popup. Registration
 * runs RegistrationLogic, hands its code step to SendSMSScreen, and then signs in by triggering
 * the go button.
 */
package com.ralmevel.cloud.gui.screen;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.entity.CloudOperator;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.auth.AuthRequestsManager;
import com.ralmevel.cloud.auth.SimpleAuthRequestListener;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.TileBaseGroup;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.factory.MenuFactory;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.keyboard.IKeyboardManager;
import com.ralmevel.cloud.gui.keyboard.TextFilters;
import com.ralmevel.cloud.gui.stage.RalmevelStage;
import com.ralmevel.cloud.managers.logic.RegistrationLogic;
import com.ralmevel.cloud.ui.screen.ForgotPasswordScreen;
import com.ralmevel.cloud.ui.screen.SendSMSScreen;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class LoginScreen extends BaseScreen {
	// Constants --------------------------------------------------------------
	private static final String TAG = LoginScreen.class.getSimpleName();
	
	// Data -------------------------------------------------------------------
	private InputActor loginInputActor;
	private InputActor passInputActor;
	private TileBaseGroup group;
	private MenuActor backButton;
	private MenuActor settingsActor;
	
	/**
	 * True only after setFromSettings(true). It gives the plain "login" header, always shows the
	 * back button, makes back return to the previous screen, and makes go hard-reset the session
	 * first. It is cleared by back, go, a login failure or setFromSettings(false).
	 */
	private boolean fromSettings   = false;
	/**
	 * Set when go is pressed; while it is true, onBackButton returns false without acting. Only a
	 * login failure or setFromSettings clears it again.
	 */
	private boolean noBack         = false;
	
	// Constructor ------------------------------------------------------------ 
	public LoginScreen() {
		// Drag is disabled at once here because createActors runs later; it disables drag again on
		// the same stage.
		getRalmevelStage().setDragEnable(false);
		
		// Because creation is deferred, every actor field stays null until this runnable runs.
		GdxUtils.postRunnable(new Runnable() {
			@Override public void run() { createActors(); }			
		});
	}
	
	// Implementation ---------------------------------------------------------
	private void updateActorState() {
		// The back button sits in cell (0,0), which the other actors leave free. It is added when
		// opened from settings or when the data manager's operator flag asks for it, and removed
		// otherwise.
		if (group != null && backButton != null) {
			if (fromSettings || 
					RalmevelApp.getDataManager().isOperatorShowBackButton()) group.addActor(backButton, 0, 0, 1, 1);
			else group.removeActor(backButton);			
		}
		
		if (loginInputActor != null) {
			 CloudOperator operator = RalmevelApp.getDataManager().getCloudOperator();
			 
			 // With no operator, or when opened from settings, the header is plain. Otherwise the
			 // operator title is formatted into login_for_operator, falling back to
			 // unknown_operator when the title is null.
			 if (operator == null || fromSettings) {
				 loginInputActor.setHeader(tr("login"));
			 } else {
				 String title = (operator.title != null) ? operator.title : tr("unknown_operator");
				 loginInputActor.setHeader(String.format(tr("login_for_operator"), title));
			 }
		}		
	}
	
	@Override
	public void show() {
		super.show();
		
		// Refreshed on every show because the saved operator and its back-button flag can change
		// while the screen is hidden.
		GdxUtils.postRunnable(new Runnable() {
			@Override public void run() {
				updateActorState();
			}				
		});
	}
	
	private void createActors() {
		final RalmevelApp APP = RalmevelApp.getInstance();
		RalmevelStage stage = getRalmevelStage();
		
		stage.setDragEnable(false);
		// create a group
		group = new TileBaseGroup(APP.getAppSkin(), TileBaseGroupStyle.class, 
				APP.getMinTileCount(), getMainScreenSize()) 
		{
			@Override public boolean getFixedYInMoveCameraBy() { return true; }
			@Override public boolean getFixedXInMoveCameraBy() { return true; }
		};
		group.setKeyboardManager(stage);
		// The group becomes the stage root; the password field's next action later reads it back
		// through getMainRootGroup to move the highlight.
		getRalmevelStage().setMainRootGroup(group);
		group.setPosition(0, 0);
		// login input
		loginInputActor = new InputActor(APP.getAppSkin(), tr("login"), "", "");
		// The NEXT enter key fires onNextAction below, which moves focus to the password field.
		loginInputActor.setKeyboardType(IKeyboardManager.KeyboardType.EMAIL);
		loginInputActor.setEnterType(IKeyboardManager.EnterType.NEXT);
		
		group.addActor(loginInputActor, 0, 3, 3, 1);
		// password input
		passInputActor = new InputActor(APP.getAppSkin(), tr("pass"), "", "");
		passInputActor.setPassMode(true);
		
		group.addActor(passInputActor, 0, 2, 3, 1);
		// start login button
		TextureRegionDrawable drawable = new TextureRegionDrawable(getRegion("interface", "lock"));
		final MenuActor startLogin = new MenuActor(tr("go"), drawable, APP.getAppSkin());		
		group.addActor(startLogin, 0, 1, 1, 1);
		// highlight start login button
		group.setHighlightActor(startLogin);
		// back button
		backButton = MenuFactory.createBackButton(APP.getAppSkin());
		backButton.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {			
			@Override public void onMenuActorClicked(MenuActor aSender) {
				// From settings, back only leaves the screen. Otherwise it forgets the chosen
				// operator and hides itself, the same reset handleBackButton does.
				if (fromSettings) {
					fromSettings = false;
					AbstractScreen.getKernel().previousScreen(true);
				} else {
					RalmevelApp.getDataManager().setCloudOperator(null);
					RalmevelApp.getDataManager().setOperatorShowBackButton(false);
					RalmevelApp.getDataManager().saveSettings();
					updateActorState();
				}
			}
		});
		// Needed because the update posted by show may have run while every actor was still null.
		this.updateActorState();
		
		// set actor actions for login input actor
		loginInputActor.setTextFilter(TextFilters.ignoreSpaceTextFilter());
		loginInputActor.setActorActions(new BaseActor.ActorActions() {							
			// Login is the first field, so there is nothing before it; unlike the password field,
			// it returns false here.
			@Override public boolean onPrevAction(BaseActor aSender) {
				return false;
			}
			
			@Override public boolean onNextAction(BaseActor aSender) {
				loginInputActor.deactivate();				
				passInputActor.activate();
				return true;
			}
			
			@Override public boolean onNextDoneAction(BaseActor aSender) {
				loginInputActor.deactivate();				
				passInputActor.activate();
				return true;
			}
			
			@Override public boolean onDoneAction(BaseActor aSender) {
				loginInputActor.deactivate();
				return true;
			}
		});
		// set actor actions for password input actor
		passInputActor.setActorActions(new BaseActor.ActorActions() {			
			@Override public boolean onPrevAction(BaseActor aSender) {
				passInputActor.deactivate();				
				loginInputActor.activate();
				return true;
			}
			
			// After the password, focus goes to the go button by highlighting it. The null checks
			// cover a stage whose root group is not set.
			@Override public boolean onNextAction(BaseActor aSender) {
				passInputActor.deactivate();
				
				if (getRalmevelStage() != null && getRalmevelStage().getMainRootGroup() != null) {
					getRalmevelStage().getMainRootGroup().changeHighlightActor(startLogin, true);
				}
				return true;
			}
			
			@Override public boolean onNextDoneAction(BaseActor aSender) {
				return onNextAction(aSender);
			}
			
			@Override public boolean onDoneAction(BaseActor aSender) {
				passInputActor.deactivate();
				return true;
			}
		});
		// move camera to view top
		GdxUtils.postRunnable(new Runnable() {
			@Override public void run() {
				getRalmevelStage().moveCameraToLeftTop(loginInputActor);
			}			
		});
		// create login listener
		final SimpleAuthRequestListener listener = new SimpleAuthRequestListener() {
			// Runs through a posted runnable. It saves the cleared back-button flag, then clears
			// the back stack so back cannot return here, then opens InitScreen.
			@Override public void loginProcessCompleted() {
				GdxUtils.postRunnable(new Runnable() {
					@Override public void run() {
						subscribe();
						RalmevelApp.getDataManager().setOperatorShowBackButton(false);
						RalmevelApp.getDataManager().saveSettings();
						AbstractScreen.getKernel().clearBackStack();
						LoginScreen.this.showInitScreen();
					}
				});				
			}
			
			@Override public void loginProcessFailed(final Exception aError) {
				GdxUtils.postRunnable(new Runnable() {
					@Override public void run() {
						fromSettings = false;
						noBack = false;
						
						// Message checks run in order: exact "invalid credentials", then any
						// message containing "Unable to resolve host", then any other non-null
						// message formatted into the popup, then a generic popup for null. Both
						// flags are reset first so the user can retry and use back.
						if (aError.getMessage() != null && aError.getMessage().equals("invalid credentials")) {
							APP.showPopup(tr("errors", "invalid_credential", "title"), 
									tr("errors", "invalid_credential", "msg"), 2);
						} else if (aError.getMessage() != null && aError.getMessage().contains("Unable to resolve host")) {
							APP.showPopup(tr("errors", "connection_error", "title"), 
									tr("errors", "connection_error", "msg"), 2);								
						} else if (aError.getMessage() != null) {
							APP.showPopup(tr("errors", "other_error_cause", "title"), 
									String.format(tr("errors", "other_error_cause", "msg"), aError.getMessage()), 2);
						} else {
							APP.showPopup(tr("errors", "other_error", "title"), 
									tr("errors", "other_error", "msg"), 2);
						}					
					}
				});
				// Logged straight away, outside the posted runnable that shows the popup.
				GdxUtils.error(TAG, "login failed", aError);
			}
		};
		// create auth manager
		final AuthRequestsManager authManager = new AuthRequestsManager(ApiFacade.api(), RalmevelApp.getDataManager());
		// set listener to start login button
		startLogin.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
			@Override public void onMenuActorClicked(MenuActor aSender) {
				// Opened from settings, go first wipes the current session and operator through
				// unlogin before a new sign-in.
				if (fromSettings) {
					fromSettings = false;
					// hard reset
					unlogin();
					updateActorState();
				}
				
				// Set before the request starts, so back is ignored until the listener reports a
				// failure.
				noBack = true;
				
				// Spaces are stripped from both fields and the stripped text is written back, so
				// the fields show what was sent. For example, "+1 555 0100" becomes "+15550100",
				// and the same happens to the password.
				String phone = correctLogin(loginInputActor.getText());
				loginInputActor.setText(phone);
				String pass = correctLogin(passInputActor.getText());
				passInputActor.setText(pass);
				
				GdxUtils.log(TAG, "login with phone: " + phone);
				authManager.startLoginProcess(listener, phone, pass);				
			}
		});
		// forgot password button
		final MenuActor forgotActor = new MenuActor(tr("forgot_password"), new TextureRegionDrawable(getRegion("interface", "lock")), APP.getAppSkin());
		forgotActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
			@Override public void onMenuActorClicked(MenuActor aSender) {
				getKernel().showScreen(ForgotPasswordScreen.class, true);
			}
		});
		group.addActor(forgotActor, 1, 1, 1, 1);
		// registration button: the login field is the phone; the code step runs on SendSMSScreen
		final MenuActor registerActor = new MenuActor(tr("register"), new TextureRegionDrawable(getRegion("interface", "ok")), APP.getAppSkin());
		registerActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
			@Override public void onMenuActorClicked(MenuActor aSender) {
				// Registration strips spaces the same way, but it leaves the field text unchanged.
				final String phone = correctLogin(loginInputActor.getText());
				final String pass = correctLogin(passInputActor.getText());
				final RegistrationLogic logic = new RegistrationLogic();
				final SendSMSScreen.Logic smsLogic = new SendSMSScreen.Logic() {
					@Override public String getHeader() { return tr("registration"); }
					@Override public String getActionButtonText() { return tr("register"); }
					// A resend resets the logic and restarts the first step with the same phone,
					// password and LF.l().
					@Override public void resendSmsCode() {
						logic.reset();
						logic.start(phone, pass, LF.l());
					}
					@Override public void performActionWithCode(String code) { logic.continueWithCode(code); }
					@Override public void cancel() { logic.close(); }
				};
				logic.setListener(new RegistrationLogic.Listener() {
					// smsLogic is installed on the SendSMSScreen instance before that screen is
					// shown, so its buttons drive this registration.
					@Override public void gotoSmsCode(RegistrationLogic aLogic) {
						getKernel().getScreen(SendSMSScreen.class).setLogic(smsLogic);
						getKernel().showScreen(SendSMSScreen.class, true);
					}
					
					@Override public void completed(RegistrationLogic aLogic) {
						aLogic.close();
						// Back on this screen, the go button signs the new subscriber in with the
						// same fields.
						getKernel().previousScreen(true);
						// This runs the go listener with the fields still filled: it sets noBack,
						// strips spaces and starts the login.
						startLogin.trigger();
					}
					
					@Override public void showError(RegistrationLogic aLogic, String header, String msg) {
						// A first-step error ends the flow; a wrong code keeps it on the SMS screen.
						if (!(APP.getScreen() instanceof SendSMSScreen)) aLogic.close();
						APP.showMessage(header, msg);
					}
				});
				logic.start(phone, pass, LF.l());
			}
		});
		group.addActor(registerActor, 2, 1, 1, 1);
	}
	
	/**
	 * Tears down in this order: the data manager logs out, clears the operator and saves; then it
	 * is reset, the API cache is cleared, pending requests are cancelled, the app unsubscribes and
	 * the token is dropped.
	 */
	private void unlogin() {
		RalmevelApp.getDataManager().logout();
		RalmevelApp.getDataManager().setCloudOperator(null);
		RalmevelApp.getDataManager().saveSettings();
		RalmevelApp.resetDataManager();
		ApiFacade.api().resetRequestCache();
		ApiFacade.api().cancelAllRequest();
		RalmevelApp.getInstance().unsubscribe();
		ApiFacade.api().setToken(null);		
	}
		
	/**
	 * Only spaces are removed; tabs and other whitespace stay. The argument must not be null.
	 */
	private String correctLogin(String aLogin) {
		return aLogin.replace(" ", "");
	}
	
	private void subscribe() {
		RalmevelApp.getInstance().subscribe();
	}

	
	private void showInitScreen() {
		getKernel().showScreen(InitScreen.class);		
	}
	
	// Navigation -------------------------------------------------------------

	@Override public boolean onBackButton() {
		// Returns false while a login is in progress. If the back button is on screen and the
		// screen was not opened from settings, it clears the operator and returns true. Any other
		// case goes to the base class.
		boolean result = true;
		// если вход уже начат, кнопку "Назад" не обрабатываем
		if (noBack) result = false;
		// если показана кнопка "Назад", сбросить выбранного оператора
		else if (group != null && backButton != null && !fromSettings && 
				group.getChildren().contains(backButton, true)) {
			handleBackButton();
		}
		else result = super.onBackButton();
		
		return result;
	}
	
	/**
	 * The same reset as a back-button click outside settings mode: forget the operator, hide the
	 * button, save, refresh.
	 */
	private void handleBackButton() {
		RalmevelApp.getDataManager().setCloudOperator(null);
		RalmevelApp.getDataManager().setOperatorShowBackButton(false);
		RalmevelApp.getDataManager().saveSettings();
		
		updateActorState();
	}
	
	// Accessors --------------------------------------------------------------
	public boolean isFromSettings() {
		return fromSettings;
	}
	/**
	 * Callers set the mode before showing the screen. Both fields are emptied and noBack is
	 * cleared, so a previous attempt does not carry over.
	 */
	public void setFromSettings(boolean aParam) {
		fromSettings = aParam;
		
		if (loginInputActor != null) loginInputActor.setText("");
		if (passInputActor != null) passInputActor.setText("");
		
		noBack = false;
		
		updateActorState();
	}  

}
