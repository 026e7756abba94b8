/*
 * Binds one movie row: a Movie supplies the thumbnail path, file name and title, and a
 * MovieItemFragment receives clicks on the row. Setters store their object, set a bit in
 * mDirtyFlags and request a rebind, and executeBindings then takes and clears the bits and touches
 * only the dependent views. Here bit 0x1 marks the owner, 0x2 the movie and 0x4 a full refresh, so
 * mask 0x6 selects movie work and 0x5 listener work. Static inflate and bind methods build
 * instances, with bind checking the root tag first.
 */
package jp.or.pridadex.app.karatsucastle.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MovieItemViewBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The guideline is the only view mapped by id, to slot 3; slots 0 to 2 are read for the
        // other views in the constructor.
        sViewsWithIds.put(jp.or.pridadex.app.karatsucastle.R.id.guideline8, 3);
    }
    // views
    public final android.support.constraint.Guideline guideline8;
    public final android.widget.ImageView imageView3;
    private final android.support.constraint.ConstraintLayout container;
    public final android.widget.TextView textView;
    // variables
    private jp.or.pridadex.app.karatsucastle.gallery.segment.MovieItemFragment mOwner;
    private jp.or.pridadex.app.karatsucastle.orm.model.Movie mMovie;
    /**
     * Made once on demand and reused across rebinds, only its target being replaced.
     */
    private OnClickListenerImpl mOnItemClickListener;

    // jp.or.pridadex.app.karatsucastle.gallery.segment.MovieItemFragment.onItemClicked(View)
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private jp.or.pridadex.app.karatsucastle.gallery.segment.MovieItemFragment value;
        public OnClickListenerImpl setValue(jp.or.pridadex.app.karatsucastle.gallery.segment.MovieItemFragment v){
            // A null fragment yields null, so no click listener is installed for a missing owner.
            value = v; return v == null ? null : this;
        }
        @Override
        public void onClick(View arg0) { 
            // The clicked view is the container, whose tag carries the movie's file name.
            value.onItemClicked(arg0); 
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Swaps the pending bits out under the lock so a setter running concurrently triggers a
        // further pass rather than being dropped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String movieFilename = null;
        java.lang.String moviePath = null;
        jp.or.pridadex.app.karatsucastle.gallery.segment.MovieItemFragment owner = mOwner;
        int movieBooleanViewVISIBLEViewINVISIBLE = 0;
        android.view.View.OnClickListener ownerClickListener = null;
        java.lang.String movieTitle = null;
        boolean movieBoolean = false;
        jp.or.pridadex.app.karatsucastle.orm.model.Movie movie = mMovie;

        // Movie values are read for bit 0x2 (movie set) or 0x4 (full refresh).
        if ((dirtyFlags & 0x6L) != 0) {


                // A null movie leaves the strings null and, below, makes the row INVISIBLE while
                // keeping its layout space.
                if (movie != null) {
                    // read movie.filename
                    movieFilename = movie.getFilename();
                    // read movie.path
                    moviePath = movie.getPath();
                    // read movie.title
                    movieTitle = movie.getTitle();
                }
                // read movie != null
                movieBoolean = (movie) != (null);
            if((dirtyFlags & 0x6L) != 0) {
                if(movieBoolean) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read movie != null ? View.VISIBLE : View.INVISIBLE
                movieBooleanViewVISIBLEViewINVISIBLE = (movieBoolean) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE);
        }
        // Example: setOwner(f) sets 0x1; 0x1 & 0x5 is nonzero, so the listener is rebuilt, while
        // 0x1 & 0x6 is zero, so image, tag and title are not redone.
        if ((dirtyFlags & 0x5L) != 0) {

                if (owner != null) {
                    // read owner::onItemClicked
                    ownerClickListener = (((mOnItemClickListener == null) ? (mOnItemClickListener = new OnClickListenerImpl()) : mOnItemClickListener).setValue(owner));
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

                // Thumbnails are loaded through the MemorialImage adapter, given the movie path,
                // null when there is no movie.
                jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage.LoadImageAdapter.loadLocalImage(this.imageView3, moviePath);
                this.container.setVisibility(movieBooleanViewVISIBLEViewINVISIBLE);
                // The file name is kept as the container's tag so the click handler can read it
                // from the clicked view.
                this.container.setTag(movieFilename);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.textView, movieTitle);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // A null listener clears any earlier one, so the row stops responding once its owner
            // is removed.
            this.container.setOnClickListener(ownerClickListener);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public MovieItemViewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: 0 container, 1 image, 2 text, 3 guideline.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.guideline8 = (android.support.constraint.Guideline) bindings[3];
        this.imageView3 = (android.widget.ImageView) bindings[1];
        // Leftover tags on the bound views are cleared, freeing the container tag for the file
        // name.
        this.imageView3.setTag(null);
        this.container = (android.support.constraint.ConstraintLayout) bindings[0];
        this.container.setTag(null);
        this.textView = (android.widget.TextView) bindings[2];
        this.textView.setTag(null);
        setRootTag(root);
        // Queues the initial bind so the row is filled without any setter call.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone passes both the 0x5 and 0x6 checks, so the following pass redoes every
                // view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a bind pass is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            // Unknown ids give false so callers know this layout lacks the variable; a value of
            // the wrong type makes the cast throw.
            if (5 == variableId) {
                setOwner((jp.or.pridadex.app.karatsucastle.gallery.segment.MovieItemFragment) variable);
            }
            else if (4 == variableId) {
                setMovie((jp.or.pridadex.app.karatsucastle.orm.model.Movie) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setOwner(jp.or.pridadex.app.karatsucastle.gallery.segment.MovieItemFragment Owner) {
        this.mOwner = Owner;
        synchronized(this) {
            // Only the owner bit is set, so the next pass redoes only the listener.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public jp.or.pridadex.app.karatsucastle.gallery.segment.MovieItemFragment getOwner() {
        return mOwner;
    }
    public void setMovie(jp.or.pridadex.app.karatsucastle.orm.model.Movie Movie) {
        this.mMovie = Movie;
        synchronized(this) {
            // Only the movie bit is set, so the next pass leaves the listener alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public jp.or.pridadex.app.karatsucastle.orm.model.Movie getMovie() {
        return mMovie;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed (super was given 0), so field changes never mark the binding
        // dirty.
        return false;
    }

    public static MovieItemViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MovieItemViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil attaches the inflated row to root only when attachToRoot is true.
        return android.databinding.DataBindingUtil.<MovieItemViewBinding>inflate(inflater, jp.or.pridadex.app.karatsucastle.R.layout.movie_item_view, root, attachToRoot, bindingComponent);
    }
    public static MovieItemViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MovieItemViewBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflated without a parent, then passed to bind so the root tag is verified.
        return bind(inflater.inflate(jp.or.pridadex.app.karatsucastle.R.layout.movie_item_view, null, false), bindingComponent);
    }
    public static MovieItemViewBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MovieItemViewBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root lacking this layout's tag is refused up front rather than failing on a cast
        // during view mapping.
        if (!"layout/movie_item_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MovieItemViewBinding(bindingComponent, view);
    }
}
