/*
 * Stand-in for the Gigya Socialize SDK (com.gigya.socialize), a sign-in service that is not
 * rebuilt here and that no registry serves. The "accounts.screenSet" plugin: a plain form for
 * the screen asked for ("startScreen", else the login screen). Its fields and buttons carry
 * tags: "email", "password", "newPassword", "firstName", "lastName", "zip", "gender" (1 or 2),
 * "birthDate" (dd/MM/yyyy); "submit", "social" (sign in with Facebook, then the
 * complete-registration form) and, on a button that opens another form, that form's screen id.
 * The listener is told of the load, of each form shown (afterScreenLoad with currentScreen) and
 * of each submit (afterSubmit with the screen and GSAPI's response as a JSON string).
 */
package com.gigya.socialize.android;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.event.GSPluginListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GSPluginFragment extends DialogFragment {

    static final String LOGIN = "gigya-login-screen";
    static final String REGISTER = "gigya-register-screen";
    static final String COMPLETE_REGISTRATION = "gigya-complete-registration-screen";
    static final String FORGOT_PASSWORD = "gigya-forgot-password-screen";
    static final String EDIT_PROFILE = "edit-profile";
    static final String EDIT_PASSWORD = "edit-password";

    private static final String ARG_PARAMS = "params";
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;
    private static final int PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    private GSPluginListener mListener;
    private LinearLayout mForm;
    private TextView mMessage;
    private String mScreen;

    /**
     * Only params reaches the fragment: the plugin name and enableTestNetworks are dropped, so
     * every instance shows this built-in form, whereas the real SDK's fragment loads the plugin it
     * is given.
     */
    public static GSPluginFragment newInstance(String plugin, GSObject params, boolean enableTestNetworks) {
        GSPluginFragment fragment = new GSPluginFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_PARAMS, params.toJsonString());
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setPluginListener(GSPluginListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        mForm = new LinearLayout(getActivity());
        mForm.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mForm.setPadding(padding, padding, padding, padding);
        scroll.addView(mForm);
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mListener != null) {
            mListener.onLoad(this, event("load"));
        }
        show(params().optString("startScreen", LOGIN));
    }

    private void show(String screen) {
        mScreen = screen;
        mForm.removeAllViews();
        switch (screen) {
            case REGISTER:
                title("Inscription");
                field("email", "Adresse e-mail", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | TEXT, null);
                field("password", "Mot de passe", PASSWORD, null);
                profileFields(new JSONObject());
                button("submit", "Créer mon compte");
                button(LOGIN, "J'ai déjà un compte");
                break;
            case COMPLETE_REGISTRATION:
                title("Finaliser l'inscription avec Facebook");
                field("email", "Adresse e-mail", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | TEXT, null);
                profileFields(new JSONObject());
                button("submit", "Valider");
                break;
            case FORGOT_PASSWORD:
                title("Mot de passe oublié");
                field("email", "Adresse e-mail", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | TEXT, null);
                button("submit", "Envoyer");
                button(LOGIN, "Retour");
                break;
            case EDIT_PROFILE:
                title("Mes informations");
                profileFields(GSAPI.getInstance().sessionProfile());
                button("submit", "Enregistrer");
                break;
            case EDIT_PASSWORD:
                title("Changer de mot de passe");
                field("password", "Mot de passe actuel", PASSWORD, null);
                field("newPassword", "Nouveau mot de passe", PASSWORD, null);
                button("submit", "Enregistrer");
                break;
            default:
                mScreen = LOGIN;
                title("Connexion");
                field("email", "Adresse e-mail", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | TEXT, null);
                field("password", "Mot de passe", PASSWORD, null);
                button("submit", "Se connecter");
                button("social", "Se connecter avec Facebook");
                button(FORGOT_PASSWORD, "Mot de passe oublié ?");
                button(REGISTER, "Créer un compte");
                break;
        }
        mMessage = new TextView(getActivity());
        mMessage.setTag("message");
        mForm.addView(mMessage);
        if (mListener != null) {
            GSObject event = event("afterScreenLoad");
            event.put("currentScreen", mScreen);
            mListener.onEvent(this, event);
        }
    }

    private void submit() {
        GSAPI api = GSAPI.getInstance();
        GSObject response;
        switch (mScreen) {
            case REGISTER:
                response = api.register(value("email"), value("password"), profileValues());
                break;
            case COMPLETE_REGISTRATION:
                response = api.socialLogin("facebook", value("email"), profileValues());
                break;
            case FORGOT_PASSWORD:
                response = api.resetPassword(value("email"));
                break;
            case EDIT_PROFILE:
                response = api.updateProfile(profileValues());
                break;
            case EDIT_PASSWORD:
                response = api.changePassword(value("password"), value("newPassword"));
                break;
            default:
                response = api.login(value("email"), value("password"));
                break;
        }
        // A failed request only sets the message text and goes out in afterSubmit; onError is
        // never called here, unlike the real fragment, which reports plugin errors through it.
        int errorCode = GSAPI.errorCode(response);
        String submitted = mScreen;
        if (errorCode == GSAPI.OK && FORGOT_PASSWORD.equals(submitted)) {
            show(LOGIN);
            mMessage.setText("Un e-mail de réinitialisation vous a été envoyé.");
        } else {
            mMessage.setText(errorCode == GSAPI.OK ? "" : GSAPI.message(errorCode));
        }
        if (mListener != null) {
            GSObject event = event("afterSubmit");
            event.put("screen", submitted);
            event.put("response", response.toJsonString());
            mListener.onEvent(this, event);
        }
    }

    /** The social-login form raises its event, then asks what the social network would give. */
    private void socialLogin() {
        // No provider sign-in window opens here, unlike the real social login; the user goes
        // straight to the complete-registration form.
        if (mListener != null) {
            GSObject event = event("submit");
            event.put("form", "div.gigya-social-login");
            event.put("screen", mScreen);
            mListener.onEvent(this, event);
        }
        show(COMPLETE_REGISTRATION);
    }

    private void profileFields(JSONObject profile) {
        field("firstName", "Prénom", TEXT, profile.optString("firstName", null));
        field("lastName", "Nom", TEXT, profile.optString("lastName", null));
        field("zip", "Code postal", InputType.TYPE_CLASS_NUMBER, profile.optString("zip", null));
        field("gender", "Civilité (1 homme, 2 femme)", InputType.TYPE_CLASS_NUMBER, profile.optString("gender", null));
        String birthDate = profile.has("birthYear")
                ? profile.optInt("birthDay") + "/" + profile.optInt("birthMonth") + "/" + profile.optInt("birthYear") : null;
        field("birthDate", "Date de naissance (jj/mm/aaaa)", InputType.TYPE_CLASS_DATETIME, birthDate);
    }

    private JSONObject profileValues() {
        JSONObject profile = new JSONObject();
        try {
            for (String key : new String[]{"firstName", "lastName", "zip"}) {
                if (!TextUtils.isEmpty(value(key))) {
                    profile.put(key, value(key));
                }
            }
            if (!TextUtils.isEmpty(value("gender"))) {
                profile.put("gender", Integer.parseInt(value("gender")));
            }
            String[] date = value("birthDate").split("/");
            if (date.length == 3) {
                profile.put("birthDay", Integer.parseInt(date[0].trim()));
                profile.put("birthMonth", Integer.parseInt(date[1].trim()));
                profile.put("birthYear", Integer.parseInt(date[2].trim()));
            }
        } catch (JSONException | NumberFormatException e) {
            mMessage.setText(e.getMessage());
        }
        return profile;
    }

    private String value(String tag) {
        View field = mForm.findViewWithTag(tag);
        return field instanceof EditText ? ((EditText) field).getText().toString().trim() : "";
    }

    private void title(String text) {
        TextView title = new TextView(getActivity());
        title.setText(text);
        title.setTextSize(20);
        mForm.addView(title);
    }

    private void field(String tag, String hint, int inputType, String value) {
        EditText field = new EditText(getActivity());
        field.setTag(tag);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setText(value);
        mForm.addView(field);
    }

    private void button(final String tag, String label) {
        Button button = new Button(getActivity());
        button.setTag(tag);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("submit".equals(tag)) {
                    submit();
                } else if ("social".equals(tag)) {
                    socialLogin();
                } else {
                    show(tag);
                }
            }
        });
        mForm.addView(button);
    }

    private JSONObject params() {
        try {
            return new JSONObject(getArguments().getString(ARG_PARAMS));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static GSObject event(String name) {
        GSObject event = new GSObject();
        event.put("eventName", name);
        return event;
    }
}
