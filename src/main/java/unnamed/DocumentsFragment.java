/*
 * Shows the driver's documents in a list, fills it from the view model and opens a detail screen
 * when a row is tapped. The documents field is the one list the adapter is built with. The view
 * model's observer and the swipe-to-refresh handler both change that list and then call
 * notifyDataSetChanged. onViewCreated must build the RecyclerView before it attaches the observer
 * and starts the first load. A refresh clears the list, hides the empty label and reloads, and the
 * result arrives through the same observer.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity;
import com.mivitra.coastcabdriver.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public final class DocumentsFragment extends BaseFragment<DocumentsViewModel> implements RecyclerItemClickListener.ItemClickListener {

    @Inject
    public DocumentsFragment() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.documents_frag;
    }

    @Override
    public void onItemClick(View view, int pos) {
        // RecyclerView.NO_POSITION is -1, so a touch that maps to no row is ignored here instead
        // of making documents.get throw.
        if (pos == -1) {
            return;
        }
        // The adapter renders this same list, so pos picks the document shown in the tapped row.
        Document document = documents.get(pos);
        DocumentDetailActivity.Companion companion = DocumentDetailActivity.Companion;
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        Intent intent = companion.createIntent(context, document);
        startActivity(intent);
    }

    public final void initRecyclerView() {
        View view = getView();
        final RecyclerView view2 = view == null ? null : view.findViewById(ViewIds.rvDocuments);
        // The touch listener, not the adapter, reports taps back to onItemClick and
        // onItemLongClick through this fragment.
        view2.addOnItemTouchListener(new RecyclerItemClickListener(view2.getContext(), this, view2));
        // The adapter gets the fragment's documents list, so later changes to that list plus
        // notifyDataSetChanged are what update the rows.
        view2.setAdapter(new DocumentsAdapter(documents));
        Context context1 = view2.getContext();
        view2.setLayoutManager(new LinearLayoutManager(context1));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        String title = getString(R.string.documents);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.documents)");
        setTitle(title);
        // The RecyclerView is set up before the observer below is attached, so its adapter exists
        // when the first result comes in.
        initRecyclerView();
        DocumentsViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        // Results arrive only through getDocuments, which is observed just below.
        viewModel.loadDocuments();
        viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        // Observing with the view's lifecycle owner stops callbacks once this fragment's view is
        // destroyed.
        viewModel.getDocuments().observe(getViewLifecycleOwner(), new Observer<ArrayList<Document>>() {
            @Override
            public void onChanged(ArrayList<Document> it) {
                View rootView = getView();
                final SwipeRefreshLayout view3 = rootView == null ? null : rootView.findViewById(ViewIds.swipeDocuments);
                // Every result, empty or not, ends the refresh spinner.
                view3.setRefreshing(false);

                // Non-empty results replace the list, so a replayed result adds nothing twice. The
                // no-document label appears only when the result is empty and nothing is already held.
                if (it != null && !it.isEmpty()) {
                    documents.clear();
                    documents.addAll(it);
                    View view = getView();
                    final RecyclerView view2 = view == null ? null : view.findViewById(ViewIds.rvDocuments);
                    RecyclerView.Adapter<?> adapter = view2.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (documents.size() <= 0) {
                    View view = getView();
                    final View view2 = view == null ? null : view.findViewById(ViewIds.tvNoDocument);
                    Intrinsics.checkNotNullExpressionValue(view2, "tvNoDocument");
                    ViewUtils.show(view2);
                }
            }
        });
        // The refresh listener is set after the observer, so the observer is already in place to
        // receive the reloaded result.
        View view2 = getView();
        ((SwipeRefreshLayout) (view2 == null ? null : view2.findViewById(ViewIds.swipeDocuments))).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                View view = getView();
                final View view2 = view == null ? null : view.findViewById(ViewIds.tvNoDocument);
                Intrinsics.checkNotNullExpressionValue(view2, "tvNoDocument");
                // The observer only ever shows this label, so hiding it here is what clears it
                // before a reload that may return documents.
                ViewUtils.hide(view2);

                // The list is cleared before reloading, so a reload that yields nothing shows the
                // no-document label.
                documents.clear();
                final RecyclerView rvDocuments = view == null ? null : view.findViewById(ViewIds.rvDocuments);
                if (rvDocuments != null && rvDocuments.getAdapter() != null) {
                    // Notifying now removes the old rows at once instead of leaving them on screen
                    // until the reload answers.
                    rvDocuments.getAdapter().notifyDataSetChanged();
                }

                View view3 = getView();
                ((SwipeRefreshLayout) (view3 == null ? null : view3.findViewById(ViewIds.swipeDocuments))).setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

                DocumentsViewModel viewModel = getViewModel();
                Intrinsics.checkNotNull(viewModel);
                // The reloaded result comes back through the observer, which stops the spinner and
                // refills the list.
                viewModel.loadDocuments();
            }
        });
    }

    @Override
    public void onItemLongClick(View view, int pos) {
    }

    /**
     * This list is filled only from the observer and emptied only on refresh.
     */
    private final List<Document> documents = new ArrayList<>();
}
