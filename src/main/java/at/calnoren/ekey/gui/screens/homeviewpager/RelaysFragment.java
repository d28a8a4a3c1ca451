/*
 * Fragment that lists the device's relays and opens a detail screen for a tapped one. afterViews
 * attaches the adapter built in onCreate, installs the click listener and requests relays from the
 * hardware service in Both mode, where the database callback and the device callback each rebuild
 * the list. The list always begins with a placeholder Relay at position 0, shown as an empty,
 * disabled cell, so real relays sit at positions 1 and up and are labelled with that position. A
 * detail screen returning RESULT_OK triggers a fresh load.
 */
package at.calnoren.ekey.gui.screens.homeviewpager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.gui.base.BaseFragment;
import at.calnoren.ekey.gui.common.CommonListCell;
import at.calnoren.ekey.gui.screens.RelayDetailActivity_;
import at.calnoren.ekey.hwservice.handler.ResultListRelayHandler;
import at.calnoren.ekey.hwservice.service.HWService;
import at.calnoren.ekey.hwservice.service.HWServiceManager;
import at.calnoren.ekey.util.Util;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;

@EFragment(R.layout.fragment_relays)
public class RelaysFragment extends BaseFragment {

    // Relay Detail Request
    private final int RELAY_DETAIL = 1;

    @ViewById(R.id.fragment_relays_list)
    ListView mRelayList;

    @ViewById(R.id.cell_common_divider)
    RelativeLayout mDivider;

    private ArrayAdapter<Relay> mRelayListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set that this will fragment adds to OptionsMenu
        setHasOptionsMenu(true);

        mRelayListAdapter = new ArrayAdapter<Relay>(getActivity(), 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CommonListCell cell;
                // Row 0 gets a new empty cell on every call and never reuses convertView.
                if(position == 0) {
                    cell = new CommonListCell(getActivity());
                    cell.inflateEmptyCell();
                } else {
                    Relay r = getItem(position);

                    // A CommonListCell convertView is reused by resetting its text, title, image
                    // and divider; any other view is replaced by a new cell. The title carries the
                    // position, for example position 2 gives the relay string followed by " 2".
                    if(convertView == null || !(convertView instanceof CommonListCell))
                        cell = new CommonListCell(getActivity(), r.getImgResId(), getString(R.string.relay) + " " + position, r.getName(), true);
                    else {
                        cell = (CommonListCell) convertView;
                        cell.setText(r.getName());
                        cell.setTitle(getString(R.string.relay) + " " + position);
                        cell.setResId(r.getImgResId());
                        cell.setCustomDividerVisible(true);
                    }
                    // inflate runs for both new and reused cells.
                    cell.inflate();
                }

                cell.setPadding(Util.DPI2PX(15), 0, Util.DPI2PX(15), 0);
                return cell;
            }

            // Disables only row 0, so the placeholder can't be tapped.
            public boolean isEnabled(int position) {
                return (position != 0);
            }
        };
    }

    @AfterViews
    protected void afterViews() {
        mRelayList.setAdapter(mRelayListAdapter);
        mRelayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openDetails(position);
            }
        });

        updateList();
    }

    private void updateList(){
        // Either callback rebuilds the whole list, so whichever result arrives later replaces the
        // earlier contents.
        HWServiceManager.getInstance().getRelays(new ResultListRelayHandler() {
            @Override
            protected void onError(Exception ex) {
                super.onError(ex);

                // Errors that handleBtError reports as not handled go on to the generic error
                // handler.
                if (!handleBtError(ex)) {
                    handleUnknownError(ex);
                }
            }

            @Override
            protected void onDbResult(List<Relay> result) {
                super.onDbResult(result);
                updateRelays(result);
            }

            @Override
            protected void onResult(List<Relay> result) {
                super.onResult(result);
                updateRelays(result);
            }
        }, HWService.ServiceRqMode.Both);
    }

    private void updateRelays(List<Relay> relays){
        // Clearing first means the second callback replaces the list rather than adding
        // duplicates.
        mRelayListAdapter.clear();
        // Item 0 is an empty cell
        mRelayListAdapter.add(new Relay());

        // Relay with id 14 is not listed
        for (Relay r : relays) {
            // For example, relays with ids 3, 14 and 7 give the rows placeholder, 3, 7, and relay
            // 7 is labelled with position 2.
            if (r.getId() != 14)
                mRelayListAdapter.add(r);
        }

        // Tells the list to redraw with the rebuilt contents.
        mRelayListAdapter.notifyDataSetChanged();
    }

    /**
     * Position 0 would pass the placeholder, but isEnabled keeps it from being clicked.
     */
    private void openDetails(int position){
        Intent i = new Intent(getActivity(), RelayDetailActivity_.class);
        i.putExtra("at.calnoren.ekey.relaydetail_relay", mRelayListAdapter.getItem(position));
        // Started for a result so that a RESULT_OK return reloads the list in onActivityResult.
        startActivityForResult(i, RELAY_DETAIL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item finishes the host activity, and returning true marks the selection as
        // consumed.
        getActivity().finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle Relay Detail result
        if(requestCode == RELAY_DETAIL && resultCode == Activity.RESULT_OK) {
            updateList();
        }
    }
}
