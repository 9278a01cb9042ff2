/*
 * Shows the given mock tests in a RecyclerView, one inflated mock_test_row per test, and passes
 * the test of a tapped attempt button to the MockTestListener. The list passed in is kept by
 * reference, not copied, so clearAllData and addAllData also change the caller's list, which must
 * therefore be mutable. Each of those two methods redraws every row through notifyDataSetChanged.
 */
package in.selriren.base.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.selriren.base.R;
import in.selriren.base.beans.MasterTestListResponse;
import in.selriren.base.interfaces.MockTestListener;
import in.selriren.base.util.Utils;

import java.util.List;

// A row a mock test, with its attempt button
public class MockTestAdapter extends RecyclerView.Adapter<MockTestAdapter.ViewHolder> {

    private final List<MasterTestListResponse> tests;
    private final MockTestListener listener;

    public MockTestAdapter(List<MasterTestListResponse> tests, MockTestListener listener) {
        this.tests = tests;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mock_test_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // final so the click listener below captures this row's own test; a recycled holder gets a
        // new listener on each bind, which replaces the old one.
        final MasterTestListResponse test = tests.get(position);
        holder.testName.setText(test.getName());
        // Server times are shown in the database form, or as received if they do not parse.
        holder.startTime.setText("Start: " + Utils.convertIntoDateTime(test.getStartTime()));
        holder.endTime.setText("End: " + Utils.convertIntoDateTime(test.getEndTime()));
        holder.attempt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMockTestClick(test.getId(), test.getName(), test.getPassword(), test.getClassPracticeTest());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    public void clearAllData() {
        tests.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the current rows; calling clearAllData first replaces the whole list.
     */
    public void addAllData(List<MasterTestListResponse> newTests) {
        tests.addAll(newTests);
        notifyDataSetChanged();
    }

    /**
     * Looks up the four views once per inflated row, so later binds skip findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView testName;
        final TextView startTime;
        final TextView endTime;
        final Button attempt;

        ViewHolder(View itemView) {
            super(itemView);
            testName = itemView.findViewById(R.id.testName);
            startTime = itemView.findViewById(R.id.startTime);
            endTime = itemView.findViewById(R.id.endTime);
            attempt = itemView.findViewById(R.id.attempt);
        }
    }
}
