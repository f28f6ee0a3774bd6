/*
 * Adds spacing and optional coloured divider bars between RecyclerView items, configured per
 * adapter view type. The static builder hands out an ItemType for each view type; each ItemType
 * fills its own ItemDecorationProps and, on buildType, stores it in the builder's SparseArray, and
 * build passes that same array to the decoration. getItemOffsets looks up the props for each
 * item's view type and splits the space across grid spans so that the gaps between columns stay
 * even. onDraw paints bars using only the props stored for view type 0, and only when a divider
 * color was set.
 */
package com.selsaza.core.widget.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * <pre>
 * 描述：RecyclerView的分隔符
 * </pre>
 */
public class _ItemDecoration extends RecyclerView.ItemDecoration {

    public static ItemDecorationBuilder builder(){
        return new ItemDecorationBuilder();
    }
    /**
     * Holds the builder's own array, not a copy, so types added through the builder after build
     * still affect this decoration.
     */
    private SparseArray<ItemDecorationProps> mPropMap;

    _ItemDecoration(SparseArray<ItemDecorationProps> map){
        mPropMap = map;
    }

    SparseArray<ItemDecorationProps> getPropMap(){
        return mPropMap;
    }

    //给item view设置边距
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Items without an adapter position get no offset, and outRect is left as it was passed
        // in.
        int itemPosition = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if(adapter == null || itemPosition == RecyclerView.NO_POSITION){
            return;
        }

        //确定不同item的分隔符
        int viewType = adapter.getItemViewType(itemPosition);
        if(mPropMap == null){
            return;
        }
        // View types with no registered props get no spacing.
        ItemDecorationProps props = mPropMap.get(viewType);
        if(props == null){
            return;
        }
        /** item占的视图，这里需要进行不同布局的判断  */
        int spanIndex = 0;//item所在的位置
        int spanSize = 1;//item所占的宽度，非满屏为1
        int spanCount = 1;//总宽度
        int orientation = OrientationHelper.VERTICAL;
        // Grid and staggered managers supply the span position. A linear manager supplies only its
        // orientation; every other manager is treated as one vertical column. A full-span staggered
        // item counts as spanCount wide.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanIndex = layoutParams.getSpanIndex();
            spanSize = layoutParams.getSpanSize();
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager){
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            spanIndex = layoutParams.getSpanIndex();
            spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            spanSize = layoutParams.isFullSpan() ? spanCount : 1;
            orientation = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getOrientation();
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager){
            orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        }
        /** item上下左右position */
        //判断左右，防止左右也有间隔
        int leftPosition = itemPosition > 0 ? itemPosition - 1 : -1;//item的左边 item的position
        int rightPosition = itemPosition < adapter.getItemCount() - 1 ? itemPosition + 1 : -1;//item的右边 item的position
        // Example with spanCount 3: the item at position 4 with spanIndex 1 gets up = 4-2 = 2, and
        // down = 4+2-1+1 = 6 when the adapter holds more than 6 items. The item at position 1 with
        // spanIndex 1 gets up = -1, which marks it as first row.
        int upPosition = itemPosition > spanIndex ? itemPosition - (spanIndex + 1) : -1;//item的上边 item的position
        int downPosition = itemPosition < (adapter.getItemCount() - (spanCount - spanIndex)) ?
                itemPosition + (spanCount - spanIndex) - spanSize + 1 : -1;//item的下边 item的position

        // left marks the leading row (vertical) or column (horizontal), and right marks the
        // trailing one. Together they decide where the outer-edge spacing is applied along the
        // scroll axis.
        boolean left = itemPosition == 0 || leftPosition == -1 || upPosition == -1;//item在第一行（列）
        boolean right = itemPosition == adapter.getItemCount() - 1 || rightPosition == -1 || downPosition == -1;//item在最后一行（列）

        int left_offset = 0;
        int top_offset = 0;
        int right_offset = 0;
        int bottom_offset = 0;

        if(orientation == OrientationHelper.VERTICAL){//垂直方向
            // With edges, the space is spread so that the outer edges and every inner gap are all
            // full width. Example: space 30 and 3 spans give left/right of 30/10, 20/20 and 10/30,
            // so each inner gap is 10+20 = 30.
            if(props.getHasLeftRightEdge()){
                left_offset = (props.getLeftRightSpace() * (spanCount - spanIndex)) / spanCount;
                right_offset = (props.getLeftRightSpace() * (spanIndex + ((spanSize - 1) + 1))) / spanCount;
            }else {
                // Without edges, the outer sides get 0 and the inner gaps stay equal. Example:
                // space 30 and 3 spans give left/right of 0/20, 10/10 and 20/0, so each gap is 30.
                // Integer division can drop a pixel when the product is not a multiple of
                // spanCount.
                left_offset = (props.getLeftRightSpace() * spanIndex) / spanCount;
                right_offset = (props.getLeftRightSpace() * (spanCount - (spanIndex + (spanSize - 1)) - 1)) / spanCount;
            }
            // Along the scroll axis, the leading item gets top space only when edges are on. Every
            // item gets bottom space, except trailing items when edges are off.
            if(left && props.getHasTopBottomEdge()){
                top_offset = props.getTopBottomSpace();
            }
            if(right){
                if(props.getHasTopBottomEdge()){
                    bottom_offset = props.getTopBottomSpace();
                }
            }else {
                bottom_offset = props.getTopBottomSpace();
            }
        }else {//水平方向
            // Mirrors the vertical branch with the axes swapped: top and bottom are split across
            // spans, while left and right follow the scroll direction.
            if(props.getHasTopBottomEdge()){
                top_offset = (props.getTopBottomSpace() * (spanCount - spanIndex)) / spanCount;
                bottom_offset = (props.getTopBottomSpace() * (spanIndex + ((spanSize - 1) + 1))) / spanCount;
            }else {
                top_offset = (props.getTopBottomSpace() * spanIndex) / spanCount;
                bottom_offset = (props.getTopBottomSpace() * (spanCount - (spanIndex + (spanSize - 1)) - 1)) / spanCount;
            }
            if(left && props.getHasLeftRightEdge()){
                left_offset = props.getLeftRightSpace();
            }
            if(right){
                if(props.getHasLeftRightEdge()){
                    right_offset = props.getLeftRightSpace();
                }
            }else {
                right_offset = props.getLeftRightSpace();
            }
        }

        outRect.set(left_offset, top_offset, right_offset, bottom_offset);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if(parent.getAdapter() == null) return;
        if(mPropMap == null){
            return;
        }
        // Drawing always uses the props of view type 0, whatever the view types of the children
        // are.
        ItemDecorationProps props = mPropMap.get(0);
        if(props == null){
            return;
        }

        // The Paint exists only after a divider color is set, so spacing-only setups draw nothing.
        if(props.getDividerPaint() == null){
            return;
        }

        // Grids get a bar under each child and a bar to its right. Managers that are neither grid
        // nor linear get no bars.
        if(parent.getLayoutManager() instanceof GridLayoutManager || parent.getLayoutManager() instanceof StaggeredGridLayoutManager){
            drawHorizontal(c, parent, props);
            drawVertical(c,parent, props);
        }else if(parent.getLayoutManager() instanceof LinearLayoutManager){
            if(((LinearLayoutManager)parent.getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL){
                drawLinearLayoutVertical(c, parent, props);
            }else{
                drawLinearLayoutHorizontal(c, parent, props);
            }
        }
    }

    /**
     * 绘制LinearLayoutManager
     */
    public void drawLinearLayoutVertical(Canvas c, RecyclerView parent, ItemDecorationProps props){
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);//获得child
            RecyclerView.LayoutParams layoutParams =(RecyclerView.LayoutParams) child.getLayoutParams();

            // The bar fills the bottom gap reserved in getItemOffsets and spans the parent's
            // padded width.
            int top = child.getBottom() + layoutParams.bottomMargin;//计算Y轴坐标
            int bottom = top + props.getTopBottomSpace();

            c.drawRect(left, top, right, bottom, props.getDividerPaint());
        }
    }

    /**
     * 绘制LinearLayoutManager
     */
    public void drawLinearLayoutHorizontal(Canvas c, RecyclerView parent, ItemDecorationProps props){
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams =(RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar fills the right-hand gap and spans the parent's padded height.
            final int left = child.getRight()+layoutParams.rightMargin;
            final int right = left + props.getLeftRightSpace();
            c.drawRect(left, top, right, bottom, props.getDividerPaint());
        }
    }

    /**
     * 绘制横向 item 分割线
     */
    public void drawHorizontal(Canvas c, RecyclerView parent, ItemDecorationProps props) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // Extended right by the horizontal space, so the bar also covers the corner where the
            // horizontal and vertical gaps meet.
            final int right = child.getRight() + params.rightMargin + props.getLeftRightSpace();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + props.getTopBottomSpace();
            c.drawRect(left, top, right, bottom, props.getDividerPaint());
        }
    }

    /**
     * 绘制纵向 item 分割线
     */
    public void drawVertical(Canvas c, RecyclerView parent, ItemDecorationProps props) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + props.getLeftRightSpace();
            c.drawRect(left, top, right, bottom, props.getDividerPaint());
        }
    }

    /**
     * Collects props per view type; a type's props are stored only when its ItemType calls
     * buildType.
     */
    public static class ItemDecorationBuilder {
        private SparseArray<ItemDecorationProps> mPropMap = new SparseArray<>();
        SparseArray<ItemDecorationProps> getPropMap(){
            return mPropMap;
        }
        /**
         * 获取指定类型的item dividerProps操作
         */
        public ItemType type(int type){
            // Each call starts with fresh defaults: zero space, no edges and no color.
            return new ItemType(type, this);
        }
        /**
         * 构建ItemDecoration
         */
        public _ItemDecoration build(){
            return new _ItemDecoration(mPropMap);
        }

    }

    public static class ItemType{
        private int mType;
        private ItemDecorationProps mProps = new ItemDecorationProps();
        private ItemDecorationBuilder mBuilder;

        ItemType(int type, ItemDecorationBuilder builder){
            mType = type;
            mBuilder = builder;
        }

        public ItemType prop(int leftRightSpace, int topBottomSpace, boolean hasLeftRightEdge, boolean hasTopBottomEdge){
            mProps.setLeftRightSpace(leftRightSpace);
            mProps.setTopBottomSpace(topBottomSpace);
            mProps.setHasLeftRightEdge(hasLeftRightEdge);
            mProps.setHasTopBottomEdge(hasTopBottomEdge);
            return this;
        }

        /**
         * Same as the four-argument form, plus a divider color, which is what lets onDraw paint
         * bars when this is type 0.
         */
        public ItemType prop(int leftRightSpace, int topBottomSpace, boolean hasLeftRightEdge, boolean hasTopBottomEdge, int dividerColor){
            mProps.setLeftRightSpace(leftRightSpace);
            mProps.setTopBottomSpace(topBottomSpace);
            mProps.setHasLeftRightEdge(hasLeftRightEdge);
            mProps.setHasTopBottomEdge(hasTopBottomEdge);
            mProps.setDividerColor(dividerColor);
            return this;
        }

        public ItemType leftRightSpace(int space){
            mProps.setLeftRightSpace(space);
            return this;
        }

        public ItemType topBottomSpace(int space){
            mProps.setTopBottomSpace(space);
            return this;
        }

        public ItemType hasLeftRightEdge(boolean hasLeftRightEdge){
            mProps.setHasLeftRightEdge(hasLeftRightEdge);
            return this;
        }

        public ItemType hasTopBottomEdge(boolean hasTopBottomEdge){
            mProps.setHasTopBottomEdge(hasTopBottomEdge);
            return this;
        }

        public ItemType setDividerColor(int dividerColor){
            mProps.setDividerColor(dividerColor);
            return this;
        }

        public ItemDecorationBuilder buildType(){
            // Stores the props object itself, so later changes through this ItemType still reach
            // the decoration. Putting a type that is already present replaces its earlier props.
            mBuilder.getPropMap().put(mType, mProps);
            return mBuilder;
        }
    }

    public static class ItemDecorationProps {

        private int mLeftRightSpace, mTopBottomSpace;
        private boolean mHasTopBottomEdge, mHasLeftRightEdge;
        private Paint paint;

        ItemDecorationProps(){}
        /**
         * Top/bottom space comes before left/right here, unlike the order in ItemType.prop.
         */
        public ItemDecorationProps(int topBottomSpace, int leftRightSpace, boolean hasTopBottomEdge, boolean hasLeftRightEdge){
            mLeftRightSpace = leftRightSpace;
            mTopBottomSpace = topBottomSpace;
            mHasTopBottomEdge = hasTopBottomEdge;
            mHasLeftRightEdge = hasLeftRightEdge;
        }

        /**
         * Each call replaces the Paint with a new one that holds only this color.
         */
        void setDividerColor(int dividerColor){
            paint = new Paint();
            paint.setColor(dividerColor);
        }

        Paint getDividerPaint(){
            return paint;
        }

        int getTopBottomSpace(){
            return mTopBottomSpace;
        }

        int getLeftRightSpace(){
            return mLeftRightSpace;
        }

        boolean getHasTopBottomEdge(){
            return mHasTopBottomEdge;
        }

        boolean getHasLeftRightEdge(){
            return mHasLeftRightEdge;
        }

        void setLeftRightSpace(int space){
            mLeftRightSpace = space;
        }

        void setTopBottomSpace(int space){
            mTopBottomSpace = space;
        }

        void setHasLeftRightEdge(boolean hasLeftRightEdge){
            mHasLeftRightEdge = hasLeftRightEdge;
        }

        void setHasTopBottomEdge(boolean hasTopBottomEdge){
            mHasTopBottomEdge = hasTopBottomEdge;
        }
    }
}
