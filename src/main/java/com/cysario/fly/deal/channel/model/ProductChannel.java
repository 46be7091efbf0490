/*
 * Gson-mapped channel node from the category tree that also serves as the ChannelConfig for
 * product channels. Its raw NodeDatas levels become ProductFilterDetail lists, chosen by each
 * level's node type, on the first call to getLocations, getClassifications or getAcquisitions.
 * Each detail then converts its own children on demand through hasNextLevel. All instances share
 * one fixed static list of sorting options. Freshness depends on renewTime: isDefault reports true
 * once the clock passes it, and setUpdated, update and the copying constructor move it forward.
 */
package com.cysario.fly.deal.channel.model;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FilterEnum;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.common.channel.ChannelConfig;
import com.cysario.fly.deal.filter.FilterOption;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductChannel implements ChannelConfig, Serializable {

    /**
     * 排序條目
     */
    private static List<ProductFilterDetail> sortingOptions = new ArrayList<>();

    static {
        // Ids run from 0 to 5 in insertion order, so each option's id equals its position in the
        // list.
        sortingOptions.add(new ProductFilterDetail(0, "推薦", "推薦"));
        sortingOptions.add(new ProductFilterDetail(1, "最新", "最新"));
        sortingOptions.add(new ProductFilterDetail(2, "銷量", "銷量"));
        sortingOptions.add(new ProductFilterDetail(3, "折數", "折數"));
        sortingOptions.add(new ProductFilterDetail(4, "價格由高到低", "價格最高"));
        sortingOptions.add(new ProductFilterDetail(5, "價格由低到高", "價格最低"));
    }

    /**
     * Set only after a conversion pass that found node data; while it is false, or while its list
     * is null, each lazy getter tries conversion again.
     */
    private boolean isConverted = false;
    private ChannelEnum channelEnum;
    /**
     * -1 means never renewed, so isDefault stays true until a renewal sets a later time.
     */
    private long renewTime = -1;
    /**
     * Built from nodeDatas by convertNodeDatas or copied from another config; a successful
     * conversion leaves them empty rather than null.
     */
    private List<? extends IHierarchicalNamedEntity> locations;
    private List<? extends IHierarchicalNamedEntity> classifications;
    private List<? extends IHierarchicalNamedEntity> acquisitions;

    @SerializedName("Id")
    private int id;

    @SerializedName("Name")
    private String name;

    @SerializedName("NodeDatas")
    private List<CategoryDTO> nodeDatas;

    @SerializedName("Type")
    private int type;

    @SerializedName("IconType")
    private int iconType;

    @SerializedName("NameInConsole")
    private String nameInConsole;

    @SerializedName("ShortName")
    private String shortNmae;

    /**
     * Ordering key: CategoryLoaderImpl sorts nodes by it, and getIndex turns it into a zero-based
     * index.
     */
    @SerializedName("Seq")
    private int seq;

    @SerializedName("IsFinal")
    private boolean isFinal;

    /**
     * Nodes with this false are skipped when filter details are built.
     */
    @SerializedName("ExistsDeal")
    private boolean existsDeal;


    public ProductChannel() {
    }

    /**
     * With a source channel, the new config copies its three filter lists, and reading them makes
     * the source convert its own data first; renewTime is also set. nodeDatas stays null here, so
     * the lazy getters' conversion returns at once and they hand back the copied lists. With a
     * null source the lists are empty and renewTime stays -1.
     */
    public ProductChannel(final ChannelEnum ce, ProductChannel channel) {
        this.id = ce.getId();
        if (channel == null) {
            this.locations = Collections.emptyList();
            this.classifications = Collections.emptyList();
            this.acquisitions = Collections.emptyList();
        } else {
            this.renewTime = SystemUtility.getTimeInOneHour();
            this.locations = channel.getLocations();
            this.classifications = channel.getClassifications();
            this.acquisitions = channel.getAcquisitions();
        }
    }

    /**
     * Maps each level's node type through FilterEnum.fromProductNodeType to one of the three
     * lists; a later level of the same type replaces an earlier one, and levels of other types are
     * ignored. Lists still null afterwards are set to empty, so after this pass none of the three
     * is null.
     */
    private void convertNodeDatas() {
        // Returns without setting isConverted, so later getter calls try the conversion again.
        if (null == this.nodeDatas) {
            return;
        }

        for (CategoryDTO nodeData : this.nodeDatas) {

            FilterEnum filterEnum = FilterEnum.fromProductNodeType(nodeData.getNodeType());

            switch (filterEnum) {
                case Location:
                    this.locations = buildFilterDetails(FilterEnum.Location, nodeData);
                    break;
                case Classification:
                    this.classifications = buildFilterDetails(FilterEnum.Classification, nodeData);
                    break;
                case Acquisition:
                    this.acquisitions = buildFilterDetails(FilterEnum.Acquisition, nodeData);
                    break;
            }
        }

        if (this.locations == null) this.locations = Collections.emptyList();
        if (this.classifications == null) this.classifications = Collections.emptyList();
        if (this.acquisitions == null) this.acquisitions = Collections.emptyList();

        this.isConverted = true;
    }

    /**
     * Turns one level's nodes into details, dropping nodes without deals; each kept detail stores
     * the node's first child level for later expansion. For acquisitions, only node ids 318, 3000,
     * 137, 138 and 139 are accepted, and the rest are logged and skipped. A null filter takes the
     * unrestricted branch.
     */
    private static List<ProductFilterDetail> buildFilterDetails(FilterEnum filter, CategoryDTO nodeData) {
        List<ProductFilterDetail> details = new ArrayList<>();
        boolean isAcquisition = (filter == FilterEnum.Acquisition);
        if (isAcquisition) {
            for (ProductChannel node : nodeData.getCategoryNodes()) {
                if (node.isExistsDeal() == false)
                    continue;

                int nodeId = node.getId();
                boolean allowFilter;
                // A node with id 138 and existsDeal true is kept; one with id 140 and a deal is
                // logged and dropped.
                if ((nodeId == 318) || (nodeId == 3000)){
                    allowFilter = true;
                }else{
                    switch (nodeId) {
                        case 137:
                        case 138:
                        case 139:
                            allowFilter = true;
                            break;
                        default:
                            allowFilter = false;
                            break;
                    }
                }

                if (!allowFilter) {
                    LogUtils.logObject("這個Node不認識不可以加進篩選: " + node.getId() + ", " + node.getName());
                    continue;
                }

                ProductFilterDetail detail = new ProductFilterDetail(node.getId(), node.getName(), node.getShortNmae());
                // Only the first CategoryDTO of the node's children is kept; see setRawNextLevel.
                detail.setRawNextLevel(node.getNodeDatas());

                details.add(detail);
            }
        } else {
            for (ProductChannel channel : nodeData.getCategoryNodes()) {
                if (!channel.isExistsDeal())
                    continue;
                ProductFilterDetail detail = new ProductFilterDetail(channel.getId(), channel.getName(), channel.getShortNmae());
                detail.setRawNextLevel(channel.getNodeDatas());

                details.add(detail);
            }
        }
        return details;
    }

    /**
     * Child levels are always built without the acquisition id filter, whichever list their parent
     * belongs to.
     */
    private static List<ProductFilterDetail> buildDefaultDetails(CategoryDTO nodeData) {
        return buildFilterDetails(null, nodeData);
    }

    @Override
    public List<? extends IHierarchicalNamedEntity> getAcquisitions() {
        // Converts on first access, and again whenever the list is null, for example after
        // setAcquisitions(null).
        if (!isConverted || this.acquisitions == null)
            this.convertNodeDatas();
        return this.acquisitions;
    }

    @Override
    public ChannelEnum getChannelType() {
        // Resolved from id on first use and cached; setId refreshes it.
        if (this.channelEnum == null)
            this.channelEnum = ChannelEnum.fromId(this.id);
        return this.channelEnum;
    }

    @Override
    public List<? extends IHierarchicalNamedEntity> getClassifications() {
        if (!isConverted || this.classifications == null)
            this.convertNodeDatas();
        return this.classifications;
    }

    public List<CategoryDTO> getFilters() {
        return nodeDatas;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        // Seq 1 gives index 0 and seq 3 gives 2; a seq of 0 or below is clamped to 0.
        return (seq > 0) ? seq - 1 : 0;
    }

    @Override
    public List<? extends IHierarchicalNamedEntity> getLocations() {
        if (!isConverted || this.locations == null)
            this.convertNodeDatas();
        return this.locations;
    }

    public String getName() {
        return name;
    }

    public String getNameInConsole() {
        return nameInConsole;
    }

    public List<CategoryDTO> getNodeDatas() {
        return nodeDatas;
    }

    public long getRenewTime() {
        return renewTime;
    }

    public int getSeq() {
        return seq;
    }

    public String getShortNmae() {
        return shortNmae;
    }

    @Override
    public String getShowName() {
        return getName();
    }

    @Override
    public List<? extends IHierarchicalNamedEntity> getSortings() {
        // Every channel returns the same mutable static list, so a change made through one channel
        // is seen by all.
        return ProductChannel.sortingOptions;
    }

    @Override
    public int getTagIconStatus() {
        return iconType;
    }

    public int getType() {
        return type;
    }

    public boolean isConverted() {
        return isConverted;
    }

    @Override
    public boolean isDefault() {
        // Strictly greater: at exactly renewTime the config still counts as fresh.
        return System.currentTimeMillis() > this.renewTime;
    }

    public boolean isExistsDeal() {
        return existsDeal;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public void setAcquisitions(List<ProductFilterDetail> acquisitions) {
        this.acquisitions = acquisitions;
    }

    public void setClassifications(List<? extends IHierarchicalNamedEntity> classifications) {
        this.classifications = classifications;
    }

    public void setExistsDeal(boolean existsDeal) {
        this.existsDeal = existsDeal;
    }

    public void setFilters(List<CategoryDTO> filters) {
        this.nodeDatas = filters;
    }

    public void setId(int id) {
        this.id = id;
        this.channelEnum = ChannelEnum.fromId(id);
    }

    public void setIsConverted(boolean isConverted) {
        this.isConverted = isConverted;
    }

    public void setIsFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    public void setLocations(List<? extends IHierarchicalNamedEntity> locations) {
        this.locations = locations;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameInConsole(String nameInConsole) {
        this.nameInConsole = nameInConsole;
    }

    public void setNodeDatas(List<CategoryDTO> nodeDatas) {
        this.nodeDatas = nodeDatas;
    }

    public void setRenewTime(long renewTime) {
        this.renewTime = renewTime;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setShortNmae(String shortNmae) {
        this.shortNmae = shortNmae;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Marks the channel fresh by moving renewTime forward, leaving its lists untouched.
     */
    public void setUpdated() {
        this.renewTime = SystemUtility.getTimeInOneHour();
    }

    /**
     * Takes another config's three filter lists, which may trigger that config's own conversion,
     * and renews; sortings are not copied because they are static here.
     */
    public void update(ChannelConfig config) {
        this.locations = config.getLocations();
        this.classifications = config.getClassifications();
        this.acquisitions = config.getAcquisitions();
        this.renewTime = SystemUtility.getTimeInOneHour();
    }

    /**
     * Filter entry built from a channel node; its children stay as a raw CategoryDTO until
     * hasNextLevel first builds them.
     */
    public static class ProductFilterDetail implements IHierarchicalNamedEntity, FilterOption, Serializable {

        private final int id;
        private final String name;
        private final String shortName;
        private List<ProductFilterDetail> nextLevel;
        /**
         * Raw first child level; turned into nextLevel on demand.
         */
        private CategoryDTO nextLevelWrapper;

        public ProductFilterDetail(int id, String name, String shortName) {
            this.id = id;
            this.name = name;
            this.shortName = shortName;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public List<? extends IHierarchicalNamedEntity> getNextLevel() {
            // Calls hasNextLevel first so the children are built before nextLevel is read; with no
            // children the result is an empty list, never null.
            if (!this.hasNextLevel())
                return Collections.emptyList();

            return this.nextLevel;
        }

        @Override
        public String getShortName() {
            return this.shortName;
        }

        @Override
        public boolean hasNextLevel() {
            // Builds the children once and caches the result even when it is empty, so a child
            // level whose nodes all lack deals reports no next level from then on.
            if (this.nextLevelWrapper != null) {
                if (this.nextLevel == null)
                    this.nextLevel = ProductChannel.buildDefaultDetails(nextLevelWrapper);

                return this.nextLevel.size() > 0;
            }
            return false;
        }

        /**
         * Keeps only the first element; null or empty input leaves any earlier wrapper in place.
         */
        public void setRawNextLevel(List<CategoryDTO> nodeDatas) {
            if (nodeDatas != null && nodeDatas.size() > 0)
                this.nextLevelWrapper = nodeDatas.get(0);
        }
    }
}
