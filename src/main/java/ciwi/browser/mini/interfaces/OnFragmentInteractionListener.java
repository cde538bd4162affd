package ciwi.browser.mini.interfaces;

import android.os.Bundle;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface OnFragmentInteractionListener {

    /**
     * extras carries "from" for the sender and "action" for the request, plus any action-specific
     * keys.
     */
    void onFragmentInteraction(Bundle extras);
}
