/*
 * Keeps one state record per floating action button, indexed by the ordinal of E7FloatingButtons;
 * each record holds the button, its link info, its icon request and an enabled flag.
 * registerButton fills a slot and marks only Top enabled. loadButtonIcons then enables or disables
 * the banner slots from a list of infos, and the show and hide loops act only on enabled slots.
 * Every slot must be registered before the loops or getters run, since unregistered slots stay
 * null.
 */
package com.cysario.fly.home.widget;

import android.content.Context;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.ImageRequestHandle;
import com.cysario.fly.dataversion.model.AppConfigDTO;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teldebex.e7plife.R;

import java.util.List;

public class FloatingButtonController {
    public enum E7FloatingButtons
    {
        Top,
        Banner1,
        Banner2,
    }

    public class ButtonState
    {
        FloatingActionButton button;
        AppConfigDTO.CurationEntryButtonInfoDTO info = null;
        ImageRequestHandle imageTask = null;
        boolean enabled = false;
    }

    /**
     * Its length equals the number of enum constants; each slot stays null until registerButton
     * fills it.
     */
    private ButtonState[] buttonStates = null;

    public FloatingButtonController()
    {
        buttonStates = new ButtonState[E7FloatingButtons.values().length];
    }

    /**
     * Replaces any earlier state for the slot, dropping its info and imageTask. Only Top starts
     * enabled; the banner slots wait for loadButtonIcons.
     */
    public void registerButton(FloatingActionButton button, E7FloatingButtons buttonIndex){
        ButtonState buttonState = new ButtonState();

        if(buttonIndex == E7FloatingButtons.Top)
        {
            buttonState.enabled = true;
        }

        buttonState.button = button;
        buttonStates[buttonIndex.ordinal()] = buttonState;
    }

    public void releaseImages(){
        for(ButtonState button :buttonStates)
        {
            // image handles are only inspected, nothing is cancelled
            if(button.imageTask != null)
            {
            }
        }
    }

    public FloatingActionButton getButton(E7FloatingButtons type)
    {
        // Throws if this slot was never registered.
        return buttonStates[type.ordinal()].button;
    }

    public AppConfigDTO.CurationEntryButtonInfoDTO getButtonInfo(E7FloatingButtons type)
    {
        return buttonStates[type.ordinal()].info;
    }

    public void showEnabledButtons()
    {
        for(ButtonState button : buttonStates)
        {
            if(button.enabled)
                button.button.hide();
        }
    }

    /**
     * Slot i takes infos[i - 1], so Banner1 uses the first entry and Banner2 the second; Top at
     * index 0 is never touched. With a single entry the loop stops before Banner2, which keeps its
     * previous state.
     */
    public void loadButtonIcons(List<AppConfigDTO.CurationEntryButtonInfoDTO> infos, Context context){
        if(infos == null)
            return;

        for(int i = 1; i < buttonStates.length; ++i)
        {
            ButtonState buttonState = buttonStates[i];

            if(infos.size() < i)
            {
                break;
            }

            AppConfigDTO.CurationEntryButtonInfoDTO info = infos.get(i - 1);

            // An entry without an icon URL disables its slot but leaves any earlier info and
            // imageTask in place.
            if(info != null && info.IconImageUrl != null && !info.IconImageUrl.isEmpty())
            {
                buttonState.imageTask = new ImageLoader().loadUrl(context, info.IconImageUrl, buttonState.button, R.color.transparent, false);
                buttonState.info = info;

                buttonState.enabled = true;
            }
            else
            {
                buttonState.enabled = false;
            }
        }
    }

    public void hideEnabledButtons()
    {
        for(ButtonState buttonState : buttonStates)
        {
            if(buttonState.enabled)
                buttonState.button.show();
        }
    }
}
