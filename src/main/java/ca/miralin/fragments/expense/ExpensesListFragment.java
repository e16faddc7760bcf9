/*
 * Displays a list of expenses in a ListView through an ExpensesAdapter. The initial list comes
 * from the arguments, and later lists come from an "action expenses received" broadcast or from
 * setExpenses. Selection and change events from the adapter are forwarded to the
 * ExpensesListListener set by the host. A swipe-to-refresh asks the controller set through
 * setController to request expenses again. The broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package ca.miralin.fragments.expense;

import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ca.miralin.API_Miralin.model.ExpenseFields;
import ca.miralin.Manifest;
import ca.miralin.R;
import ca.miralin.activities.MainActivity;
import ca.miralin.adaptor.ExpensesAdapter;
import ca.miralin.controller.Expenses.ExpenseController;

import java.util.ArrayList;

public class ExpensesListFragment extends Fragment
{
    public static final String TAG = "ExpensesListFragment";

    /**
     * The same key names the argument list and the list extra in the broadcast.
     */
    public static final String EXTRA_ARRAYLIST_EXPENSES = "extra arraylist expenses";
    public static final String EXTRA_NOT_FOUND = "bundle doesn't contain extra ";

    private View rootView;
    private ExpensesListListener listener;
    private ExpensesAdapter adapter;
    private ArrayList<ExpenseFields> expenses;

    private ListView expensesLstv;
    private SwipeRefreshLayout swipeContainer;
    private ExpenseController controller;
    private boolean vehicleIsChange = false;

    /**
     * Nulls the adapter before calling setExpenses, because setExpenses builds an adapter only
     * when none exists. Without this step, the new list would not be displayed.
     */
    private BroadcastReceiver miralinReceiver = new BroadcastReceiver()
    {
        private String TAG_METHOD = ".miralinReceiver()";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("action expenses received")){
                ArrayList<ExpenseFields> expenses = intent.getParcelableArrayListExtra(EXTRA_ARRAYLIST_EXPENSES);
                adapter = null;
                setExpenses(expenses,(MainActivity) getActivity());
            }
        }
    };

    /**
     * Relays adapter events to the host listener. Events that arrive before setListener are only
     * logged and then dropped.
     */
    private ExpensesAdapter.ExpensesAdapterListener expensesAdapterListener = new ExpensesAdapter.ExpensesAdapterListener()
    {
        private final String TAG_IMPLEMENTATION = " - " + ExpensesAdapter.ExpensesAdapterListener.class.getSimpleName();
        /**
         * This method is called when an expense has been modified
         * @param expense
         */
        @Override
        public void expenseChange(ExpenseFields expense)
        {
            if(listener != null)
            {
                listener.expenseChange(expense);
            }
            else
            {
                Log.e(TAG + TAG_IMPLEMENTATION + ".expenseHasBeenModify()", "listener null");
            }
        }

        @Override
        public void expenseSelected(ExpenseFields expense,int position)
        {
            if(listener != null)
            {
                listener.expenseSelected(expense,position);
            }
            else
            {
                Log.e(TAG + TAG_IMPLEMENTATION + ".expenseSelected()", "listener null");
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The view is built once and returned again on later calls, so its adapter and listeners
        // are kept.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_expense_list, container, false);
            expensesLstv = (ListView)rootView.findViewById(R.id.lst_expenses);
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey(EXTRA_ARRAYLIST_EXPENSES)){
                expenses = bundle.getParcelableArrayList(EXTRA_ARRAYLIST_EXPENSES);
            }else {
                Log.e(TAG + ".onCreateView()",EXTRA_NOT_FOUND + EXTRA_ARRAYLIST_EXPENSES);
            }

            // When the argument list is missing, the list stays empty until setExpenses supplies
            // one.
            if (expenses != null && adapter == null){
                Log.i(TAG + ".onCreateView()","creating expenses adapter");
                Log.i(TAG + ".onCreateView()","expenses contain " + expenses.size());
                adapter = new ExpensesAdapter(getActivity(),expensesAdapterListener,expenses);
                Log.i(TAG + ".onCreateView()","adapter contain " + adapter.getCount());
                expensesLstv.setAdapter(adapter);
            }else {
                Log.e(TAG + ".onCreateView()","expenses null cannot create adapter");
            }

            // Back opens the home screen, as it does in the search bar.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)){
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        return true;
                    }
                    return false;
                }
            });

            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer_expense);
            // Adding Listener
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Without a controller, a refresh starts nothing. setExpenses is what stops
                    // the refresh indicator.
                    if (controller != null){
                        controller.requestExpenses();
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration needs getActivity(), which is available in onCreate because the fragment is
        // already attached at that point.
        initBraodcastReceiver();
        super.onCreate(savedInstanceState);
    }

    private void initBraodcastReceiver(){
        // Register for miralin intents
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action expenses received");
        // From API 33, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
        // Earlier versions instead require senders to hold the app's APP_BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(miralinReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(miralinReceiver, intentFilter, Manifest.permission.APP_BROADCAST, null);
        }
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate, so the receiver lives for the whole life of the
        // fragment rather than of its view.
        getActivity().unregisterReceiver(miralinReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        // Clears the list's child views when the view is destroyed. rootView and the adapter are
        // kept.
        if (expensesLstv != null){
            expensesLstv.removeAllViewsInLayout();
        }
        super.onDestroyView();
    }

    public void setListener(ExpensesListListener listener)
    {
        this.listener = listener;
    }

    public void setController(ExpenseController ctrlExpenseListener){
        this.controller = ctrlExpenseListener;
    }

    public void setVehicleChange(boolean vehicleChange){
        this.vehicleIsChange = vehicleChange;
    }

    /**
     * Always stores the list, but builds an adapter only when none exists and the activity and
     * ListView are available. An existing adapter keeps its old list. The refresh indicator is
     * stopped in every case.
     */
    public void setExpenses(ArrayList<ExpenseFields> expenses,MainActivity activity){
        this.expenses = expenses;
        if (this.expenses != null && activity != null && adapter == null && expensesLstv != null){
            adapter = new ExpensesAdapter(activity,expensesAdapterListener,expenses);
            expensesLstv.setAdapter(adapter);
        }
        if(swipeContainer != null){
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Implemented by the host to receive the selection and change events relayed from the adapter.
     */
    public static interface ExpensesListListener
    {
        void expenseSelected(ExpenseFields expense,int position);
        void expenseChange(ExpenseFields expense);
    }

}
