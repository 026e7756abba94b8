/*
 * Binds one memorial image row: a MemorialImage supplies the picture path, file name and formatted
 * created date, and a MemorialImageItemFragment receives clicks on the row. Each setter stores its
 * object, sets a bit in mDirtyFlags and requests a rebind. executeBindings later takes and clears
 * those bits and updates only the views that depend on what changed. Bit 0x1 marks the image, 0x2
 * the owner and 0x4 a full refresh, so masks 0x5 and 0x6 each mean "this input changed or
 * everything must be redone". The static inflate and bind methods create instances, and bind
 * rejects a view whose root tag does not match this layout.
 */
package jp.or.pridadex.app.karatsucastle.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MemorialImageItemViewBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Only the guideline is mapped by id, to slot 3 of the array mapBindings fills; the
        // constructor reads slots 0 to 2 for the other views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(jp.or.pridadex.app.karatsucastle.R.id.guideline8, 3);
    }
    // views
    public final android.support.constraint.Guideline guideline8;
    public final android.widget.ImageView imageView3;
    /**
     * Row root; its visibility, tag and click listener are all set in executeBindings.
     */
    private final android.support.constraint.ConstraintLayout container;
    public final android.widget.TextView textView;
    // variables
    private jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage mMemorialImage;
    private jp.or.pridadex.app.karatsucastle.gallery.segment.MemorialImageItemFragment mOwner;
    /**
     * Created on first need and then kept, so every rebind with a non-null owner reuses one
     * listener object and only retargets it.
     */
    private OnClickListenerImpl mOnItemClickListener;

    // jp.or.pridadex.app.karatsucastle.gallery.segment.MemorialImageItemFragment.onItemClicked(View)
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private jp.or.pridadex.app.karatsucastle.gallery.segment.MemorialImageItemFragment value;
        /**
         * Returns null for a null fragment, so the caller installs no click listener rather than
         * one with no target.
         */
        public OnClickListenerImpl setValue(jp.or.pridadex.app.karatsucastle.gallery.segment.MemorialImageItemFragment v){
            value = v; return v == null ? null : this;
        }
        @Override
        public void onClick(View arg0) { 
            // The clicked view is the container, whose tag holds the image file name written in
            // executeBindings.
            value.onItemClicked(arg0); 
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the pending bits under the lock, so a setter called during this pass
        // sets a fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String memorialImageFilename = null;
        java.lang.String memorialImageFormattedCreatedDate = null;
        jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage memorialImage = mMemorialImage;
        int memorialImageBooleanViewVISIBLEViewINVISIBLE = 0;
        android.view.View.OnClickListener fragmentClickListener = null;
        java.lang.String memorialImagePath = null;
        jp.or.pridadex.app.karatsucastle.gallery.segment.MemorialImageItemFragment fragment = mOwner;
        boolean memorialImageBoolean = false;

        if ((dirtyFlags & 0x5L) != 0) {


                // With a null image the three strings stay null and the visibility below becomes
                // INVISIBLE, so the row keeps its space but shows nothing.
                if (memorialImage != null) {
                    // read memorialImage.filename
                    memorialImageFilename = memorialImage.getFilename();
                    // read memorialImage.formattedCreatedDate
                    memorialImageFormattedCreatedDate = memorialImage.getFormattedCreatedDate();
                    // read memorialImage.path
                    memorialImagePath = memorialImage.getPath();
                }
                // read memorialImage != null
                memorialImageBoolean = (memorialImage) != (null);
            if((dirtyFlags & 0x5L) != 0) {
                if(memorialImageBoolean) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read memorialImage != null ? View.VISIBLE : View.INVISIBLE
                memorialImageBooleanViewVISIBLEViewINVISIBLE = (memorialImageBoolean) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE);
        }
        // Listener work runs only for bit 0x2 (owner set) or 0x4; a null owner leaves
        // fragmentClickListener null.
        if ((dirtyFlags & 0x6L) != 0) {

                if (fragment != null) {
                    // read owner::onItemClicked
                    fragmentClickListener = (((mOnItemClickListener == null) ? (mOnItemClickListener = new OnClickListenerImpl()) : mOnItemClickListener).setValue(fragment));
                }
        }
        // Example: setMemorialImage(x) sets 0x1; 0x1 & 0x5 is nonzero, so these views update,
        // while 0x1 & 0x6 is zero, so the click listener is left as it was.
        if ((dirtyFlags & 0x5L) != 0) {

                // Picture loading goes through the MemorialImage adapter with the path, which is
                // null when there is no image.
                jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage.LoadImageAdapter.loadLocalImage(this.imageView3, memorialImagePath);
                this.container.setVisibility(memorialImageBooleanViewVISIBLEViewINVISIBLE);
                // The file name stored as the container's tag reaches onItemClicked with the
                // clicked view.
                this.container.setTag(memorialImageFilename);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.textView, memorialImageFormattedCreatedDate);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // Passing null removes any earlier listener, so a row whose owner was cleared stops
            // reacting to clicks.
            this.container.setOnClickListener(fragmentClickListener);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public MemorialImageItemViewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: 0 container, 1 image, 2 text, 3 guideline.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.guideline8 = (android.support.constraint.Guideline) bindings[3];
        this.imageView3 = (android.widget.ImageView) bindings[1];
        // Tags left on the bound views are cleared after mapping, leaving the container tag free
        // for the file name.
        this.imageView3.setTag(null);
        this.container = (android.support.constraint.ConstraintLayout) bindings[0];
        this.container.setTag(null);
        this.textView = (android.widget.TextView) bindings[2];
        this.textView.setTag(null);
        setRootTag(root);
        // Schedules the first bind so the views are filled even if no setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x4 alone passes both the 0x5 and 0x6 checks, so the
                // next pass refreshes every view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including 0x4 from invalidateAll, means a pass is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            // Unknown ids return false so the caller can tell the variable is not part of this
            // layout; a value of the wrong type makes the cast throw.
            if (3 == variableId) {
                setMemorialImage((jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage) variable);
            }
            else if (5 == variableId) {
                setOwner((jp.or.pridadex.app.karatsucastle.gallery.segment.MemorialImageItemFragment) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setMemorialImage(jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage MemorialImage) {
        this.mMemorialImage = MemorialImage;
        synchronized(this) {
            // Sets only the image bit, so the next pass leaves the click listener alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public jp.or.pridadex.app.karatsucastle.orm.model.MemorialImage getMemorialImage() {
        return mMemorialImage;
    }
    public void setOwner(jp.or.pridadex.app.karatsucastle.gallery.segment.MemorialImageItemFragment Owner) {
        this.mOwner = Owner;
        synchronized(this) {
            // Sets only the owner bit, so the next pass rebuilds just the listener.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public jp.or.pridadex.app.karatsucastle.gallery.segment.MemorialImageItemFragment getOwner() {
        return mOwner;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field change, since super was given 0 observed fields.
        return false;
    }

    public static MemorialImageItemViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MemorialImageItemViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and adds it to root only when attachToRoot is true.
        return android.databinding.DataBindingUtil.<MemorialImageItemViewBinding>inflate(inflater, jp.or.pridadex.app.karatsucastle.R.layout.memorial_image_item_view, root, attachToRoot, bindingComponent);
    }
    public static MemorialImageItemViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MemorialImageItemViewBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then goes through bind so the root tag is
        // checked.
        return bind(inflater.inflate(jp.or.pridadex.app.karatsucastle.R.layout.memorial_image_item_view, null, false), bindingComponent);
    }
    public static MemorialImageItemViewBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static MemorialImageItemViewBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root without this layout's tag is rejected before any view lookup, so a wrong view
        // fails here instead of with a cast error later.
        if (!"layout/memorial_image_item_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MemorialImageItemViewBinding(bindingComponent, view);
    }
}
