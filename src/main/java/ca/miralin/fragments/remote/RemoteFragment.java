/*
 * Shows a round controller with four check-box buttons and wires every touch on them, on a middle
 * button and on the comments and location buttons to one RemoteController, which is built with
 * this fragment and the listener. The top and bottom buttons hold the terminal's two functions.
 * The left and right buttons hold the business and personal trip modes. The view is inflated and
 * wired once and then cached, so later onCreateView calls reuse it; onResume asks the controller
 * for the configuration each time. A received configuration is drawn by setFcts, and only after
 * that is it handed back to the controller. The back key is intercepted and sends the user to the
 * home screen instead of leaving the fragment.
 */
package ca.miralin.fragments.remote;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ca.miralin.API_Miralin.model.ControllerConfiguration;
import ca.miralin.API_Miralin.model.GPSOdo;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.controller.RemoteController;
import ca.miralin.tools.Console;

/**
 * Ce fragment gère la prise en compte de la configuration du terminal en association avec l'objet ControllerConfiguration
 * Il gère les evenements sur les boutons des fonctions du terminal.
 */
public class RemoteFragment extends Fragment{


    /**
     * Key used both in the fragment arguments and in the saved-state bundle, so the selected GPS
     * can come from either source in onCreateView.
     */
    public final static String EXTRA_SELECTED_GPS = "extra selected gps";
    /**
     * Feature codes compared with the feature string in setFcts; FCT_NONE is also compared with
     * the active-function value there.
     */
    public final static String FCT_TIMESHEET = "PUNCH";
    public final static String FCT_VEHICULE = "VEHICLE";
    public final static String FCT_NONE = "NONE";
    public final static String FCT_DRIVER = "DRIVER";
    /**
     * Assigned only in onResume; the check near the end of onCreateView reads this field, not the
     * local of the same name declared inside the first-display block.
     */
    MainActivity activity;
    public RelativeLayout remote_lyt;
    public android.view.ViewGroup viewGroup;
    private TextView loc_btn;
    private TextView cmmts_btn;
    private TextView loc_tev, ctr_tev_top, ctr_tev_bot;
    /**
     * Not looked up from the layout here; onCreateView hides it only when something else has
     * already set it.
     */
    public ImageView location_pin_Imv;
    /**
     * Cached across onCreateView calls, so inflation, view lookups and listener wiring happen once
     * per fragment instance.
     */
    private View rootView;
    private CheckBox ctr_btn_bot, ctr_btn_top, ctr_btn_lft, ctr_btn_rgt;
    private ImageView ctr_btn_mdl, ctr_imv_fct1, ctr_imv_fct2 ;
    /**
     * Four separate instances of the same animation resource, one per directional button, so
     * endAnim can cancel one button's pulse without touching the others.
     */
    private Animation animTop, animBot, animLft, animRgt;
    private RemoteController controller;
    private GPSOdo selectedGps = null;
    /**
     * Handed to RemoteController when it is built in onCreateView, so setListener must be called
     * before the first display; a later call only updates this field.
     */
    private ControlsFragmentListener listener = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args;
        if (rootView == null) { /*au premier affichage*/
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.remote_fragment, container, false);
            // Saved state wins over the arguments; when there is no saved state, arguments must be
            // present or the getParcelable call below fails on null.
            args = savedInstanceState == null ? this.getArguments() : savedInstanceState;
            MainActivity activity = (MainActivity) getActivity();

            activity.tabLayout.setVisibility(View.VISIBLE);
            /**instances*/
            controller = new RemoteController((MainActivity)getActivity(), this, selectedGps, this.listener);
            remote_lyt = rootView.findViewById(R.id.round_center);

            selectedGps = args.getParcelable(EXTRA_SELECTED_GPS);
            controller.setSelectedGPS(selectedGps);

            animTop = AnimationUtils.loadAnimation(this.getActivity(), R.anim.btn_anim);
            animBot = AnimationUtils.loadAnimation(this.getActivity(), R.anim.btn_anim);
            animLft = AnimationUtils.loadAnimation(this.getActivity(), R.anim.btn_anim);
            animRgt = AnimationUtils.loadAnimation(this.getActivity(), R.anim.btn_anim);

            ctr_btn_top = rootView.findViewById(R.id.ctr_btn_top);
            ctr_btn_bot = rootView.findViewById(R.id.ctr_btn_bot);
            ctr_btn_lft = rootView.findViewById(R.id.ctr_btn_lft);
            ctr_btn_rgt = rootView.findViewById(R.id.ctr_btn_rgt);
            ctr_btn_mdl = rootView.findViewById(R.id.ctr_btn_mdl);
            ctr_tev_top = rootView.findViewById(R.id.ctr_tev_top);
            ctr_tev_bot = rootView.findViewById(R.id.ctr_tev_bot);
            ctr_imv_fct1 = rootView.findViewById(R.id.ctr_imv_fct1);
            ctr_imv_fct2 = rootView.findViewById(R.id.ctr_imv_fct2);
            loc_tev = rootView.findViewById(R.id.loc_tev);
            // Hidden only if something else has already set the field; it is not looked up from
            // the layout here.
            if(location_pin_Imv!=null)location_pin_Imv.setVisibility(View.INVISIBLE);

            ctr_tev_top.setTextColor(getResources().getColor(R.color.white));
            ctr_tev_bot.setTextColor(getResources().getColor(R.color.white));

            cmmts_btn = rootView.findViewById(R.id.cmmts_btn);
            // One controller instance listens to every button, and each touch tells it which view
            // was touched, so it can branch on the view.
            cmmts_btn.setOnTouchListener(controller);
            loc_btn = rootView.findViewById(R.id.localisation_btn);
            loc_btn.setOnTouchListener(controller);

            ctr_btn_top.setOnTouchListener(controller);
            ctr_btn_bot.setOnTouchListener(controller);
            ctr_btn_lft.setOnTouchListener(controller);
            ctr_btn_rgt.setOnTouchListener(controller);
            ctr_btn_mdl.setOnTouchListener(controller);

            MainActivity.checkCameraPermission(activity);
            MainActivity.checkStoragePermission(activity);

        }

        //permet d'intercepter le bouton retour des smartphone et de renvoyer un Intent sur le launcheur.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // Only the key release is consumed; the press returns false, so a single back
                    // tap launches home exactly once.
                    if(event.getAction() == KeyEvent.ACTION_UP)
                    {
                        // Launching the home screen in a new task puts the app in the background
                        // instead of popping this fragment or finishing the activity.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        return true;
                    }
                }
                return false;
            }
        } );

        // Requests a first configuration only while the controller has none yet;
        // setFcts(ControllerConfiguration) is what later sets configurationIsGet.
        if(controller!=null && activity != null && !controller.configurationIsGet){
            activity.setFirstConfig(true);
            controller.getControllerConfiguration();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = (MainActivity) getActivity();
        // Requested on every resume, whatever the state of configurationIsGet.
        controller.getControllerConfiguration();
        if(activity !=null) activity.tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Désactivation des listeners et du clic sur les boutons du contrôleur
     */
    public void disableTouchListener(){
        // The middle button loses its listener but keeps its clickable state, and only the left
        // and right buttons have their pressed state cleared.
        ctr_btn_top.setOnTouchListener(null);
        ctr_btn_bot.setOnTouchListener(null);
        ctr_btn_lft.setOnTouchListener(null);
        ctr_btn_rgt.setOnTouchListener(null);
        ctr_btn_mdl.setOnTouchListener(null);
        ctr_btn_top.setClickable(false);
        ctr_btn_bot.setClickable(false);
        ctr_btn_lft.setClickable(false);
        ctr_btn_rgt.setClickable(false);
        ctr_btn_lft.setPressed(false);
        ctr_btn_rgt.setPressed(false);
    }

    /**
     * Activation des listeners et du clic sur les boutons du contrôleur
     */
    public void enableTouchListener(){
        // Restores the same controller as the listener; the pressed state is left as
        // disableTouchListener set it.
        ctr_btn_top.setOnTouchListener(controller);
        ctr_btn_bot.setOnTouchListener(controller);
        ctr_btn_lft.setOnTouchListener(controller);
        ctr_btn_rgt.setOnTouchListener(controller);
        ctr_btn_mdl.setOnTouchListener(controller);
        ctr_btn_top.setClickable(true);
        ctr_btn_bot.setClickable(true);
        ctr_btn_lft.setClickable(true);
        ctr_btn_rgt.setClickable(true);
    }


    /**
     * Traitement sur l'évenement bouton pressé
     * @param id identifiant de la vue qui a déclenché l'évenement
     */
    public void btnPressed(int id) {
        // Handles only the four directional buttons; any other id falls through with no change.
        // The pulse is stopped first so the push drawable is not drawn mid-animation.
        switch (id) {
            case R.id.ctr_btn_top:
                endAnim(ctr_btn_top,animTop);
                ctr_btn_top.setBackground(getResources().getDrawable(R.drawable.ctr_btn_top_push));
                break;

            case R.id.ctr_btn_bot:
                endAnim(ctr_btn_bot,animBot);

                ctr_btn_bot.setBackground(getResources().getDrawable(R.drawable.ctr_btn_bot_push));
                break;

            case R.id.ctr_btn_lft:
                endAnim(ctr_btn_lft,animLft);
                ctr_btn_lft.setBackground(getResources().getDrawable(R.drawable.ctr_btn_lft_push));
                break;

            case R.id.ctr_btn_rgt:
                endAnim(ctr_btn_rgt,animRgt);
                ctr_btn_rgt.setBackground(getResources().getDrawable(R.drawable.ctr_btn_rgt_push));
                break;

        }
    }

    /**
     * Annulle l'animation et réinitialise son état sur la vue en parametre.
     * @param v la vue dont l'animation passée en suivant, doit etre annulée et réinitilisée
     * @param a L'animation a annuler
     */
    public void endAnim(View v, Animation a){
        // Cancelling stops a running animation; clearAnimation then detaches it from the view only
        // if it ever started, so a never-started animation leaves the view untouched.
        a.cancel();
        if(a.hasStarted()){
            v.clearAnimation();
        }
    }
    /**
     * Permet de démarrer l'animation d'impulsion du bouton (état allumé)
     * @param id identifiant de la vue qui a déclenchée l'évenement
     */
    public void btnStartAnim(int id) {
        // Top and bottom form one exclusive pair, and left and right form another. For example,
        // top stops both pulses, gives top its enabled drawable and bottom its normal one, checks
        // top and unchecks bottom, then pulses top. Any other id does nothing.
        switch (id) {
            case R.id.ctr_btn_top:
                endAnim(ctr_btn_top,animTop);
                endAnim(ctr_btn_bot,animBot);
                ctr_btn_top.setBackground(getResources().getDrawable(R.drawable.ctr_btn_top_ena));
                ctr_btn_bot.setBackground(getResources().getDrawable(R.drawable.ctr_btn_bot));
                setFct1Active();
                ctr_btn_top.startAnimation(animTop);
                break;

            case R.id.ctr_btn_bot:
                endAnim(ctr_btn_top,animTop);
                endAnim(ctr_btn_bot,animBot);
                ctr_btn_bot.setBackground(getResources().getDrawable(R.drawable.ctr_btn_bot_ena));
                ctr_btn_top.setBackground(getResources().getDrawable(R.drawable.ctr_btn_top));
                setFct2Active();
                ctr_btn_bot.startAnimation(animBot);
                break;

            case R.id.ctr_btn_lft:
                endAnim(ctr_btn_lft,animLft);
                endAnim(ctr_btn_rgt,animRgt);
                ctr_btn_lft.setBackground(getResources().getDrawable(R.drawable.ctr_btn_lft_ena));
                ctr_btn_rgt.setBackground(getResources().getDrawable(R.drawable.ctr_btn_rgt));
                setBusinessActive();

                ctr_btn_lft.startAnimation(animLft);
                break;

            case R.id.ctr_btn_rgt:
                endAnim(ctr_btn_lft,animLft);
                endAnim(ctr_btn_rgt,animRgt);
                ctr_btn_rgt.setBackground(getResources().getDrawable(R.drawable.ctr_btn_rgt_ena));
                ctr_btn_lft.setBackground(getResources().getDrawable(R.drawable.ctr_btn_lft));
                setPersonnalActive();

                ctr_btn_rgt.startAnimation(animRgt);
                break;
            default:
                break;
        }
    }

    /**
     * Applique la configuration du contrôleur reçue
     * @param configuration la configuration du contrôleur
     */
    public void setFcts(ControllerConfiguration configuration){
        // A null configuration is ignored, leaving the view, configurationIsGet and
        // currentConfiguration as they were.
        if(configuration!=null){
            this.setFcts(configuration.getFeatureEnabled(), configuration.getFctOn(), configuration.getFct1Label(), configuration.getFct2Label(), configuration.getTripOn());
            // Set only after the configuration has been applied to the view. The controller
            // sends its commands with this configuration.
            controller.configurationIsGet = true;
            controller.currentConfiguration = configuration;
        }
    }

    /**
     * Met à jour l'affichage du contrôleur selon la fonction du terminal, la fonction active, les libellés et le type de trajet
     * @param feature the function of the terminal
     * @param fctOn can be 22 (for top) or 44(for bot)
     * @param fct1Label le texte associé à la fonction  top (par Ex "punch in" )
     * @param fct2Label le texte associé à la fonction  bot (par Ex "punch out" )
     * @param tripOn "4" pour un trajet professionnel, "45" pour un trajet personnel
     */
    public void setFcts(String feature, String fctOn, String fct1Label, String fct2Label, String tripOn  ){
        // Each call starts from neutral drawables with no pulses, so a new configuration never
        // keeps an animation from the previous one.
        ctr_btn_top.setBackground(getResources().getDrawable(R.drawable.ctr_top));
        ctr_btn_bot.setBackground(getResources().getDrawable(R.drawable.ctr_bot));
        ctr_btn_lft.setBackground(getResources().getDrawable(R.drawable.ctr_lft));
        ctr_btn_rgt.setBackground(getResources().getDrawable(R.drawable.ctr_rgt));
        endAnim(ctr_btn_top,animTop);
        endAnim(ctr_btn_bot,animBot);
        endAnim(ctr_btn_rgt,animRgt);
        endAnim(ctr_btn_lft,animLft);

        // Labels set here can be overridden below: the timesheet feature replaces them with string
        // resources, and unknown, NONE or null features clear them.
        ctr_tev_top.setText(fct1Label);
        ctr_tev_bot.setText(fct2Label);


        ctr_btn_top.setClickable(true);
        ctr_btn_bot.setClickable(true);
        ctr_btn_lft.setClickable(true);
        ctr_btn_rgt.setClickable(true);
        ctr_btn_mdl.setClickable(true);
        cmmts_btn.setClickable(true);
        cmmts_btn.setClickable(true);

        // "4" checks the business (left) button and "45" checks the personal (right) one; any
        // other value, including null, is logged and falls back to business.
        if(tripOn!=null && tripOn.equals("4")){
            isBusinessTripEnable(true);
        } else if(tripOn!=null && tripOn.equals("45")){
            isBusinessTripEnable(false);
        } else {
            //trajet professionnel par défaut
            Console.writeToLogs("->setFcts()", "activeTripType\"" + tripOn + "\"inconnu.......");
            isBusinessTripEnable(true);
        }

        ctr_btn_top.setClickable(true);
        ctr_btn_bot.setClickable(true);

        // A null, empty, "null" (any case) or NONE value makes top and bottom unclickable and
        // unchecked. "22" checks top and "44" checks bottom. Any other value is only logged,
        // leaving both check states as they were.
        if(fctOn != null && !fctOn.isEmpty() && !fctOn.equalsIgnoreCase("null") && !fctOn.equals(FCT_NONE)){
            if (fctOn.equals("22")){
                ctr_btn_top.setChecked(true);
                ctr_btn_bot.setChecked(false);
            } else if (fctOn.equals("44")){
                ctr_btn_top.setChecked(false);
                ctr_btn_bot.setChecked(true);
            } else {
                Console.writeToLogs("->setFcts()", "activeFct ne fait pas partie des datatypes connus\"" + fctOn);
            }
        }else{
            ctr_btn_top.setClickable(false);
            ctr_btn_bot.setClickable(false);
            ctr_btn_top.setChecked(false);
            ctr_btn_bot.setChecked(false);
            Console.writeToLogs("->setFcts()", "erreur avec activeFct");
        }

        // Visibility and clickability of top and bottom are reset here, overriding the
        // clickable(false) from the branch above, so from this point only the feature decides
        // whether they stay usable.
        ctr_imv_fct1.setVisibility(View.VISIBLE);
        ctr_imv_fct2.setVisibility(View.VISIBLE);
        ctr_btn_top.setClickable(true);
        ctr_btn_bot.setClickable(true);
        ctr_btn_bot.setVisibility(View.VISIBLE);
        ctr_btn_top.setVisibility(View.VISIBLE);

        // Each test requires a non-null feature, so a null feature falls to the final else, like
        // NONE. Vehicle and driver use the same icon on both buttons.
        if(feature != null && feature.equals(FCT_VEHICULE)){
            ctr_imv_fct1.setImageResource(R.drawable.ctr_btn_vehicle);
            ctr_imv_fct2.setImageResource(R.drawable.ctr_btn_vehicle);
        } else if(feature != null && feature.equals(FCT_DRIVER)){
            ctr_imv_fct1.setImageResource(R.drawable.ctr_btn_driver);
            ctr_imv_fct2.setImageResource(R.drawable.ctr_btn_driver);
        }
        else if (feature != null && feature.equals(FCT_TIMESHEET)){
            ctr_imv_fct1.setImageResource(R.drawable.ctr_btn_punch_in);
            ctr_imv_fct2.setImageResource(R.drawable.ctr_btn_punch_out);
            ctr_tev_top.setText(R.string.punch_in);
            ctr_tev_bot.setText(R.string.punch_out);
        }
        else if (feature != null && !feature.equals(FCT_NONE)){
            Console.writeToLogs("setFcts()", "fonction\"" + feature + "\"inconnu.......");
            ctr_tev_top.setText("");
            ctr_tev_bot.setText("");
            ctr_btn_top.setClickable(false);
            ctr_btn_bot.setClickable(false);
            ctr_imv_fct1.setVisibility(View.GONE);
            ctr_imv_fct2.setVisibility(View.GONE);
            ctr_btn_bot.setVisibility(View.GONE);
            ctr_btn_top.setVisibility(View.GONE);
            ctr_btn_top.setChecked(false);
            ctr_btn_bot.setChecked(false);
        } else{

            ctr_tev_top.setText("");
            ctr_tev_bot.setText("");
            ctr_btn_top.setClickable(false);
            ctr_btn_bot.setClickable(false);
            ctr_imv_fct1.setVisibility(View.GONE);
            ctr_imv_fct2.setVisibility(View.GONE);
            ctr_btn_bot.setVisibility(View.GONE);
            ctr_btn_top.setVisibility(View.GONE);
            ctr_btn_top.setChecked(false);
            ctr_btn_bot.setChecked(false);
        }
    }

    /**
     * Left means business and right means personal; exactly one of the two is checked after the
     * call.
     */
    private void isBusinessTripEnable(boolean isBusiness){
        ctr_btn_rgt.setChecked(!isBusiness);
        ctr_btn_lft.setChecked(isBusiness);
    }

    /**
     * Active le mode personnel sanss pour autant déclencher l'animation
     */
    public void setPersonnalActive(){
        ctr_btn_rgt.setChecked(true);
        ctr_btn_lft.setChecked(false);

    }

    /**
     *  Active le mode professionnel sans pour autant déclencher l'animation
     */
    public void setBusinessActive(){
        ctr_btn_rgt.setChecked(false);
        ctr_btn_lft.setChecked(true);


    }


    /**
     * Called by btnStartAnim for the top button; it keeps the top/bottom pair mutually exclusive
     * without any animation.
     */
    public void setFct1Active(){
        ctr_btn_top.setChecked(true);
        ctr_btn_bot.setChecked(false);
    }

    public void setFct2Active(){
        ctr_btn_top.setChecked(false);
        ctr_btn_bot.setChecked(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreateView reads first, so the selected GPS survives
        // recreation.
        outState.putParcelable(EXTRA_SELECTED_GPS, selectedGps);
    }

    @Override
    public void onDestroy() {
        // The controller is null if the view was never created, so there is nothing to release.
        if(controller!=null){
            controller.destroy();
        }
        super.onDestroy();
    }


    /**
     * Met à jour la position affichée en texte
     * @param txt la position en texte
     **/
    public void setLocation(String txt){
        // The view is null before the first onCreateView, so calls made earlier are silently
        // ignored.
        if(loc_tev !=null){
            loc_tev.setText(txt);
        }

    }

    /**
     * Assigne l'objet passé en parametre à l'attribut courant (this) de la classe
     * @param listener
     */
    public void setListener(ControlsFragmentListener listener){
        // Must happen before the first onCreateView, because that is when the listener is handed
        // to RemoteController.
        this.listener = listener;
    }

    /**
     * Passed only to RemoteController at construction; the fragment itself calls none of these
     * methods.
     */
    public interface ControlsFragmentListener{
        void sendComments(String s);

        void sendFunction(String s, ControllerConfiguration controllerConfiguration);

        void getControllerConfiguration();
    }


}
