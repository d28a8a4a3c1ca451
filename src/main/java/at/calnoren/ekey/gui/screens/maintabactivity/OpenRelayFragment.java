/*
 * Shows the relays in a list and opens a relay when its row is tapped. The adapter is made in
 * onCreate. afterViews attaches it, wires the row taps and asks the device service for the relays,
 * filling the list first from the local database (onDbResult) and then again from the device
 * (onResult). A tap sends openRelay with that row's relay id, and on success a short toast names
 * the relay. Errors go to handleBtError first, and to handleUnknownError only when it returns
 * false.
 */
package at.calnoren.ekey.gui.screens.maintabactivity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.Relay;
import at.calnoren.ekey.gui.base.BaseFragment;
import at.calnoren.ekey.gui.common.CommonListCell;
import at.calnoren.ekey.hwservice.handler.ResultListRelayHandler;
import at.calnoren.ekey.hwservice.handler.ResultVoidHandler;
import at.calnoren.ekey.hwservice.service.HWService;
import at.calnoren.ekey.hwservice.service.HWServiceManager;
import at.calnoren.ekey.util.Util;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.List;

/**
 * Lists the relays; a tap on a row opens that relay.
 */
@EFragment(R.layout.fragment_openrelay)
public class OpenRelayFragment extends BaseFragment {

    @ViewById(R.id.fragment_openrelay_list)
    ListView mRelayList;

    private ArrayAdapter<Relay> mRelayListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resource id 0 is never inflated, because getView is overridden and builds its own row.
        mRelayListAdapter = new ArrayAdapter<Relay>(getActivity(), 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Relay r = getItem(position);
                // A new cell is built on every call; convertView is not reused.
                CommonListCell cell = new CommonListCell(getActivity(), r.getImgResId(), r.getName(), getString(R.string.openrelay_tap), true);
                cell.inflate();
                // 15 dp on both sides, e.g. 30 px on a display with density 2.0.
                cell.setPadding(Util.DPI2PX(15), 0, Util.DPI2PX(15), 0);
                return cell;
            }
        };
    }

    @AfterViews
    protected void afterViews() {
        mRelayList.setAdapter(mRelayListAdapter);
        mRelayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openRelay(mRelayListAdapter.getItem(position));
            }
        });

        // With ServiceRqMode.Both this handler can be answered from the database and again from
        // the device. Both answers go through updateRelays, and ResultHandler delivers onResult on
        // the main thread, so the list can be changed here directly.
        HWServiceManager.getInstance().getRelays(new ResultListRelayHandler() {
            @Override
            protected void onError(Exception ex) {
                super.onError(ex);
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

    private void updateRelays(List<Relay> relays) {
        // Clearing first makes a later answer replace the earlier one instead of doubling the
        // rows.
        mRelayListAdapter.clear();
        // Relay with id 14 is not listed, as on the relays page
        for (Relay r : relays) {
            if (r.getId() != 14)
                mRelayListAdapter.add(r);
        }
        mRelayListAdapter.notifyDataSetChanged();
    }

    /**
     * relay is final so the success toast can still name it when the answer arrives.
     */
    private void openRelay(final Relay relay) {
        HWServiceManager.getInstance().openRelay(relay.getId(), new ResultVoidHandler() {
            @Override
            protected void onError(Exception e) {
                super.onError(e);
                if (!handleBtError(e)) {
                    handleUnknownError(e);
                }
            }

            @Override
            protected void onResult(Void result) {
                super.onResult(result);
                // The answer can come after the fragment has left its activity; without this check
                // getActivity() would be null for the toast.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getString(R.string.openrelay_opened, relay.getName()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
