/*
 * Keeps ar_spot_item_view in step with an ArSpot and an ArSpotItemFragment. Each setter stores its
 * value, sets its dirty bit and asks for a rebind. executeBindings later takes and clears the bits
 * under the lock and rewrites only the views that depend on what changed. The arSpot drives the
 * image, title, container tag and visibility, the owner drives the container's click listener, and
 * a full rebind updates both. Every bind and inflate path accepts only a root whose tag is this
 * layout's own.
 */
package jp.or.pridadex.app.karatsucastle.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Binds an ArSpot and its owning fragment to ar_spot_item_view, as the data binding compiler generates it:
 * 0x1 means the owner changed, 0x2 the arSpot changed, and 0x4 asks for a full rebind.
 */
public class ArSpotItemViewBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // guideline8 has no binding expression, so it is found by id into slot 3; the other views
        // are found by their generated tags into slots 0 to 2.
        sViewsWithIds.put(jp.or.pridadex.app.karatsucastle.R.id.guideline8, 3);
    }
    // views
    public final android.support.constraint.Guideline guideline8;
    public final android.widget.ImageView imageView3;
    private final android.support.constraint.ConstraintLayout container;
    public final android.widget.TextView textView;
    // variables
    private jp.or.pridadex.app.karatsucastle.gallery.segment.ArSpotItemFragment mOwner;
    private jp.or.pridadex.app.karatsucastle.orm.model.ArSpot mArSpot;
    /**
     * Created on the first pass that has an owner and reused afterwards; only its target fragment
     * changes.
     */
    private OnClickListenerImpl mOnItemClickListener;

    // jp.or.pridadex.app.karatsucastle.gallery.segment.ArSpotItemFragment.onItemClicked(View)
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private jp.or.pridadex.app.karatsucastle.gallery.segment.ArSpotItemFragment value;
        public OnClickListenerImpl setValue(jp.or.pridadex.app.karatsucastle.gallery.segment.ArSpotItemFragment v){
            value = v; return v == null ? null : this;
        }
        @Override
        public void onClick(View arg0) { 
            // Forwards each click on the container, with the clicked view, to the fragment set
            // last.
            value.onItemClicked(arg0); 
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags in one locked step means a setter that runs during
            // this pass keeps its bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String arSpotFilename = null;
        java.lang.String arSpotPath = null;
        jp.or.pridadex.app.karatsucastle.gallery.segment.ArSpotItemFragment owner = mOwner;
        int arSpotBooleanViewVISIBLEViewINVISIBLE = 0;
        android.view.View.OnClickListener ownerClickListener = null;
        java.lang.String arSpotTitle = null;
        boolean arSpotBoolean = false;
        jp.or.pridadex.app.karatsucastle.orm.model.ArSpot arSpot = mArSpot;

        // 0x6 covers an arSpot change or a full rebind. For example, setArSpot alone gives 0x2,
        // which enters this block but not the owner block at 0x5.
        if ((dirtyFlags & 0x6L) != 0) {


                // With a null arSpot the strings stay null, so the title and tag are cleared and
                // the image is loaded with a null path.
                if (arSpot != null) {
                    // read arSpot.filename
                    arSpotFilename = arSpot.getFilename();
                    // read arSpot.path
                    arSpotPath = arSpot.getPath();
                    // read arSpot.title
                    arSpotTitle = arSpot.getTitle();
                }
                // read arSpot != null
                arSpotBoolean = (arSpot) != (null);
            if((dirtyFlags & 0x6L) != 0) {
                if(arSpotBoolean) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read arSpot != null ? View.VISIBLE : View.INVISIBLE
                arSpotBooleanViewVISIBLEViewINVISIBLE = (arSpotBoolean) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE);
        }
        // 0x5 covers an owner change or a full rebind. A null owner leaves the listener null,
        // which clears any listener set before.
        if ((dirtyFlags & 0x5L) != 0) {

                if (owner != null) {
                    // read owner::onItemClicked
                    ownerClickListener = (((mOnItemClickListener == null) ? (mOnItemClickListener = new OnClickListenerImpl()) : mOnItemClickListener).setValue(owner));
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

                jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage.LoadImageAdapter.loadLocalImage(this.imageView3, arSpotPath);
                // A null arSpot hides the container with INVISIBLE, so the row still keeps its
                // space in the layout.
                this.container.setVisibility(arSpotBooleanViewVISIBLEViewINVISIBLE);
                this.container.setTag(arSpotFilename);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.textView, arSpotTitle);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.container.setOnClickListener(ownerClickListener);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ArSpotItemViewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // There are 4 slots: the root container at 0, the image at 1, the text at 2 and the
        // guideline at 3.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.guideline8 = (android.support.constraint.Guideline) bindings[3];
        this.imageView3 = (android.widget.ImageView) bindings[1];
        this.imageView3.setTag(null);
        this.container = (android.support.constraint.ConstraintLayout) bindings[0];
        // The generated tags are cleared once mapBindings has read them, which frees the
        // container's tag for the filename set in executeBindings.
        this.container.setTag(null);
        this.textView = (android.widget.TextView) bindings[2];
        this.textView.setTag(null);
        setRootTag(root);
        // invalidateAll replaces the all-ones starting flags with 0x4 and schedules the first full
        // bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, and after any setter until
            // the next pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            // The ids match DataBinderMapper's BR_KEYS: 5 is owner and 1 is arSpot. Any other id
            // is refused with false, and a value of the wrong type fails the cast.
            if (5 == variableId) {
                setOwner((jp.or.pridadex.app.karatsucastle.gallery.segment.ArSpotItemFragment) variable);
            }
            else if (1 == variableId) {
                setArSpot((jp.or.pridadex.app.karatsucastle.orm.model.ArSpot) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setOwner(jp.or.pridadex.app.karatsucastle.gallery.segment.ArSpotItemFragment Owner) {
        this.mOwner = Owner;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public jp.or.pridadex.app.karatsucastle.gallery.segment.ArSpotItemFragment getOwner() {
        return mOwner;
    }
    public void setArSpot(jp.or.pridadex.app.karatsucastle.orm.model.ArSpot ArSpot) {
        this.mArSpot = ArSpot;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public jp.or.pridadex.app.karatsucastle.orm.model.ArSpot getArSpot() {
        return mArSpot;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observable fields, so a field change never causes a rebind.
        return false;
    }

    public static ArSpotItemViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflating through DataBindingUtil goes back through DataBinderMapper.getDataBinder, which
     * calls bind.
     */
    public static ArSpotItemViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ArSpotItemViewBinding>inflate(inflater, jp.or.pridadex.app.karatsucastle.R.layout.ar_spot_item_view, root, attachToRoot, bindingComponent);
    }
    public static ArSpotItemViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ArSpotItemViewBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, then hands the root to bind for the tag check.
        return bind(inflater.inflate(jp.or.pridadex.app.karatsucastle.R.layout.ar_spot_item_view, null, false), bindingComponent);
    }
    public static ArSpotItemViewBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ArSpotItemViewBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The tag check rejects a view from another layout before any cast, and the message shows
        // the tag it found.
        if (!"layout/ar_spot_item_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ArSpotItemViewBinding(bindingComponent, view);
    }
}
