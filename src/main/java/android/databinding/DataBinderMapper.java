/*
 * Resolves data-bound layouts for DataBindingUtil. getLayoutId turns a root view's tag string into
 * a layout id, and getDataBinder uses that id to pick the generated binding, whose bind checks the
 * same tag again. convertBrIdToString names a variable id by its position in BR_KEYS, so the
 * array's order must match the ids the bindings use: 5 is owner and 1 is arSpot in
 * ArSpotItemViewBinding.setVariable.
 */
package android.databinding;

import jp.or.pridadex.app.karatsucastle.R;
import jp.or.pridadex.app.karatsucastle.databinding.ArSpotItemViewBinding;
import jp.or.pridadex.app.karatsucastle.databinding.ExhibitItemViewBinding;
import jp.or.pridadex.app.karatsucastle.databinding.MemorialImageItemViewBinding;
import jp.or.pridadex.app.karatsucastle.databinding.MovieItemViewBinding;

/**
 * Maps the app's data-bound layouts to their binding classes, as the data binding compiler
 * generates it for DataBindingUtil.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 19;
    private static final String[] BR_KEYS = {"_all", "arSpot", "exhibit", "memorialImage", "movie", "owner"};

    /**
     * Any layout id outside these four gives null, so the caller gets no binding rather than an
     * exception.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch (layoutId) {
            case R.layout.ar_spot_item_view:
                return ArSpotItemViewBinding.bind(view, bindingComponent);
            case R.layout.exhibit_item_view:
                return ExhibitItemViewBinding.bind(view, bindingComponent);
            case R.layout.memorial_image_item_view:
                return MemorialImageItemViewBinding.bind(view, bindingComponent);
            case R.layout.movie_item_view:
                return MovieItemViewBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Always returns null, so none of these layouts can be bound from several root views.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // A null tag and an unknown tag both give 0, meaning no bound layout.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/ar_spot_item_view_0":
                return R.layout.ar_spot_item_view;
            case "layout/exhibit_item_view_0":
                return R.layout.exhibit_item_view;
            case "layout/memorial_image_item_view_0":
                return R.layout.memorial_image_item_view;
            case "layout/movie_item_view_0":
                return R.layout.movie_item_view;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // Ids outside 0..5 give null instead of an index error; for example, id 2 gives exhibit.
        return id < 0 || id >= BR_KEYS.length ? null : BR_KEYS[id];
    }
}
