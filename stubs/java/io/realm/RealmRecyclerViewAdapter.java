// Stand-in for Realm's RecyclerView adapter base (io.realm.RealmRecyclerViewAdapter, over the support
// RecyclerView). With autoUpdate and RealmResults data, it redraws after every commit to their store
// while it is attached to a RecyclerView and their Realm instance is open.
package io.realm;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmObject, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    private final OrderedRealmCollection<T> adapterData;
    private final boolean autoUpdate;
    /**
     * Redraws the whole list on each commit; Realm's adapter sends per-item change notifications.
     */
    private final Runnable listener = this::notifyDataSetChanged;

    public RealmRecyclerViewAdapter(@Nullable OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.adapterData = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public int getItemCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (autoUpdate && adapterData instanceof RealmResults) {
            Realm realm = ((RealmResults<T>) adapterData).realm;
            realm.store.addListener(realm, listener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (adapterData instanceof RealmResults) ((RealmResults<T>) adapterData).realm.store.removeListener(listener);
    }
}
