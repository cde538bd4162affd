/*
 * Deletes one URL input history entry on click. It removes the InputHistory row from LitePal by
 * the id of the list element at position, then removes that element from the in-memory list. The
 * row is deleted first because the element must still be in the list to supply its id. It then
 * refreshes the adapter and closes the popup.
 */
package browser.listener;

import android.view.View;

import ciwi.browser.mini.fragments.InputUrlFragment;
import ciwi.browser.mini.models.InputHistory;

import org.litepal.LitePal;

public class HistoryDeleteListener implements View.OnClickListener {

    public final InputUrlFragment fragment;
    public final int position;

    @Override
    public void onClick(View v) {
        LitePal.delete(InputHistory.class, fragment.histories.get(position).getId());
        fragment.histories.remove(position);
        fragment.historyAdapter.notifyDataSetChanged();
        fragment.deletePopup.dismiss();
    }

    public HistoryDeleteListener(InputUrlFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }
}
