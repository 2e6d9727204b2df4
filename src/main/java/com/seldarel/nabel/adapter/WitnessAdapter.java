/*
 * Binds each WitnessBean post into one feed row: avatar, name, a shortened time, topic tags, text,
 * a video frame, an image grid, like and favourite state with counts, address, and a nested
 * comment list. Glide loads every image using one of two request option sets, both built once in
 * the constructor. Video frames are grabbed on a background scheduler with RxJava and applied on
 * the main thread. Topic and comment taps go to listeners set through the two setters. Like,
 * comment, share, favourite, avatar and menu taps are registered as child clicks on the row
 * holder.
 */
package com.seldarel.nabel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seldarel.nabel.R;
import com.seldarel.nabel.activity.utils.ShowImageActivity;
import com.seldarel.nabel.activity.utils.VideoDetailActivity;
import com.seldarel.nabel.bean.WitnessBean;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.utils.BitmapUtil;
import com.seldarel.nabel.utils.RoundedCornersTransform;
import com.seldarel.nabel.utils.SystemUtil;
import com.seldarel.nabel.utils.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WitnessAdapter extends BaseViewAdapter<WitnessBean> {
    /**
     * Both listeners are optional. Each tap checks for null first, so taps made before a setter is
     * called are ignored.
     */
    private OnTopicClickListener onTopicClickListener = null;
    private OnCommentClickListener onCommentClickListener;
    /**
     * format reads the stored create_time, and format2 is the display form. The year and seconds
     * are dropped, so only month, day, hour and minute are shown.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat format2 = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Used for Glide, the layout managers, network checks and starting the image and video
     * activities.
     */
    private Context context;
    private RequestOptions options;
    private RequestOptions optionsHead;

    public WitnessAdapter(Context context) {
        super(R.layout.item_witness);

        this.context = context;

        // Used for post images: the small placeholder shows both while loading and on error,
        // crossfades are off, and the transformed resource is cached on disk.
        options = new RequestOptions()
                .error(R.mipmap.icon_place_small)
                .placeholder(R.mipmap.icon_place_small)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // Used for avatars: the default head icon covers loading and errors, and
        // RoundedCornersTransform rounds all four corners with 50f.
        optionsHead = new RequestOptions()
                .error(R.mipmap.icon_head_normal)
                .placeholder(R.mipmap.icon_head_normal)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new RoundedCornersTransform(50f, RoundedCornersTransform.CornerType.ALL));
    }

    @Override
    protected void convert(BaseViewHolder helper, final WitnessBean item) {
        // 头像
        ImageView view = helper.getView(R.id.iv_head_img);
        // The avatar URL is built with the IMG_T argument, the same one the image grid uses.
        Glide.with(context).load(ApiManager.createImgURL(item.getHeadimg(), ApiManager.IMG_T))
                .apply(optionsHead)
                .into(view);

        // 名称
        helper.setText(R.id.tv_name, item.getRealname());

        // 时间
        String datetime = "";
        // When create_time does not match the pattern, the exception is caught and the label is
        // set to an empty string. A reused row therefore never keeps the previous post's time.
        try {
            Date date = format.parse(item.getCreate_time());
            datetime = format2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        helper.setText(R.id.tv_datetime, datetime);

        // 话题
        final TagFlowLayout tagFlowLayout = helper.getView(R.id.tf_topic);
        // The tag strip is shown only for a non-null, non-empty topic list. Otherwise it is
        // hidden, so a reused row shows no old tags.
        if (item.getTopic_list() != null && !item.getTopic_list().isEmpty()) {
            tagFlowLayout.setVisibility(View.VISIBLE);
            tagFlowLayout.setAdapter(new TagAdapter<WitnessBean.TopicListBean>(item.getTopic_list()) {
                @Override
                public View getView(FlowLayout parent, int position, WitnessBean.TopicListBean topicListBean) {
                    TextView textView = (TextView)
                            mLayoutInflater.inflate(R.layout.item_witness_topic, parent, false);

                    // Each tag is wrapped in hash marks, e.g. title "Traffic" shows "# Traffic #".
                    String topic = "# " + topicListBean.getTitle() + " #";
                    textView.setText(topic);
                    return textView;
                }
            });
            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    if (onTopicClickListener != null) {
                        onTopicClickListener.onTopicClick(item.getTopic_list().get(position).getId(),
                                item.getTopic_list().get(position).getTitle());
                    }
                    return true;
                }
            });
        } else {
            tagFlowLayout.setVisibility(View.GONE);
        }

        // 内容
        TextView contentView = helper.getView(R.id.tv_content);
        if (!TextUtils.isEmpty(item.getContent())) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(item.getContent());
        } else {
            contentView.setVisibility(View.GONE);
        }

        // 视频
        final ImageView iv_video = helper.getView(R.id.iv_video);
        if (!TextUtils.isEmpty(item.getVideo_url())) {
            iv_video.setVisibility(View.VISIBLE);
            // The video frame is only fetched when online. A view reused for another video drops
            // the frame it shows (offline it then stays empty); the tag names its current video.
            if (!item.getVideo_url().equals(iv_video.getTag(R.id.iv_video))) iv_video.setImageDrawable(null);
            iv_video.setTag(R.id.iv_video, item.getVideo_url());
            if (SystemUtil.isNetworkConnected(context)) {
                // The frame grab runs on the io scheduler and is delivered on the main thread. A
                // late result for a view already rebound to another post is dropped.
                Observable.create(new ObservableOnSubscribe<Bitmap>() {
                    @Override
                    public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                        // The one-argument createImgURL result is cast to String before the frame
                        // is grabbed.
                        String url = (String) ApiManager.createImgURL(item.getVideo_url());
                        Bitmap bitmap = BitmapUtil.getNetVideoBitmap(url);
                        // When no frame comes back, nothing is emitted and the view keeps whatever
                        // it currently shows.
                        if (bitmap != null) {
                            emitter.onNext(bitmap);
                            emitter.onComplete();
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) throws Exception {
                                // The tag is compared again on delivery, so a frame for a post the
                                // view no longer shows is discarded.
                                if (bitmap != null && item.getVideo_url().equals(iv_video.getTag(R.id.iv_video))) {
                                    iv_video.setImageBitmap(bitmap);
                                }
                            }
                        });
            }
            // The player opens only while connected. Offline, a toast asks the user to check the
            // network.
            iv_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemUtil.isNetworkConnected(context)) {
                        VideoDetailActivity.newIntent(context, item.getVideo_url());
                    } else {
                        ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                    }
                }
            });
        } else {
            iv_video.setVisibility(View.GONE);
        }

        // 图片
        RecyclerView imageList = helper.getView(R.id.rl_image);
        // The grid has three columns. Its layout manager and adapter are recreated on every bind,
        // so no state carries over from the row's previous post.
        imageList.setLayoutManager(new GridLayoutManager(context, 3));
        final BaseViewAdapter<String> adapter = new BaseViewAdapter<String>(R.layout.item_image) {
            @Override
            protected void convert(BaseViewHolder helper, String itemString) {
                ImageView view = helper.getView(R.id.iv_cover);
                Glide.with(context).load(ApiManager.createImgURL(itemString, ApiManager.IMG_T))
                        .apply(options)
                        .into(view);
            }
        };
        imageList.setAdapter(adapter);
        // The list is set before visibility is decided. A null or empty list hides the grid below.
        adapter.setNewData(item.getImg_list());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                if (SystemUtil.isNetworkConnected(context)) {
                    // The whole list and the tapped position are passed, so the viewer starts at
                    // the tapped image.
                    ShowImageActivity.newIntent(context, item.getImg_list(), position);
                } else {
                    ToastUtils.showShortToast("当前没有网络连接，请检查网络并重试");
                }
            }
        });
        if (item.getImg_list() != null && !item.getImg_list().isEmpty()) {
            imageList.setVisibility(View.VISIBLE);
        } else {
            imageList.setVisibility(View.GONE);
        }

        // 点赞
        ImageView thumbView = helper.getView(R.id.iv_thumb);
        // Only the string "1" shows the liked icon; any other value, including null, shows the
        // default. Calling equals on the literal avoids a null dereference.
        if ("1".equals(item.getIs_giveup())) {
            thumbView.setImageResource(R.mipmap.icon_like_select);
        } else {
            thumbView.setImageResource(R.mipmap.icon_like_default);
        }
        // Counts go through String.valueOf, so a number such as 12 shows as "12".
        helper.setText(R.id.tv_thumb, String.valueOf(item.getGiveup_count()));

        // 评论
        helper.setText(R.id.tv_comments, String.valueOf(item.getComment_count()));

        // 分享
        helper.setText(R.id.tv_share, String.valueOf(item.getShare_count()));

        // 收藏数量
        helper.setText(R.id.tv_fav, String.valueOf(item.getFav_count()));

        // 地址
        TextView placeView = helper.getView(R.id.tv_place);
        if (!TextUtils.isEmpty(item.getAddress())) {
            placeView.setVisibility(View.VISIBLE);
            placeView.setText(item.getAddress());
        } else {
            placeView.setVisibility(View.GONE);
        }

        // 是否收藏
        ImageView favView = helper.getView(R.id.iv_fac);
        // Like the thumb state, only "1" marks the post as favourited.
        if ("1".equals(item.getIs_fav())) {
            favView.setImageResource(R.mipmap.icon_fav_select);
        } else {
            favView.setImageResource(R.mipmap.icon_fav_default);
        }

        // 显示评论
        RecyclerView commentList = helper.getView(R.id.rv_comment);
        commentList.setLayoutManager(new LinearLayoutManager(context));
        // A new CommentAdapter is created for each bind, so the list starts in its default,
        // collapsed size.
        final CommentAdapter commentAdapter = new CommentAdapter(context);
        commentList.setAdapter(commentAdapter);
        commentAdapter.setData(item.getComment_list());
        final TextView tv_show_all = helper.getView(R.id.tv_show_all);
        // The toggle appears only with more than three comments. With five, one tap calls
        // setSize(5) and a second tap calls setSize(3).
        if (item.getComment_list() != null && item.getComment_list().size() > 3) {
            tv_show_all.setVisibility(View.VISIBLE);
            // A reused row starts collapsed, as the new comment adapter does.
            tv_show_all.setText("查看全部评论");
            tv_show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label text holds the expanded or collapsed state, so the label and the
                    // list size stay in step.
                    if ("查看全部评论".equals(tv_show_all.getText().toString())) {
                        commentAdapter.setSize(item.getComment_list().size());
                        tv_show_all.setText("收起");
                    } else {
                        commentAdapter.setSize(3);
                        tv_show_all.setText("查看全部评论");
                    }
                }
            });
        } else {
            tv_show_all.setVisibility(View.GONE);
        }
        // Comment taps pass the comment id up to the adapter-level listener, when one is set.
        commentAdapter.setOnClickItemListener(new CommentAdapter.OnClickItemListener() {
            @Override
            public void onClickItem(String commentId) {
                if (onCommentClickListener != null) {
                    onCommentClickListener.onCommentClick(commentId);
                }
            }
        });

        // These ids report taps through the holder's child-click mechanism, not through this
        // adapter's own listeners.
        helper.addOnClickListener(R.id.ll_thumb);
        helper.addOnClickListener(R.id.ll_comments);
        helper.addOnClickListener(R.id.ll_share);
        helper.addOnClickListener(R.id.ll_fav);

        helper.addOnClickListener(R.id.iv_head_img);
        helper.addOnClickListener(R.id.iv_menu);
    }

    /**
     * Replaces any earlier listener. Passing null turns topic taps off.
     */
    public void setOnTopicClickListener(OnTopicClickListener onTopicClickListener) {
        this.onTopicClickListener = onTopicClickListener;
    }

    /**
     * Replaces any earlier listener. Passing null turns comment taps off.
     */
    public void setOnCommentClickListener(OnCommentClickListener onCommentClickListener) {
        this.onCommentClickListener = onCommentClickListener;
    }

    /**
     * Receives the id and title of the tapped topic tag.
     */
    public interface OnTopicClickListener {
        void onTopicClick(String id, String name);
    }

    /**
     * Receives the id of the tapped comment.
     */
    public interface OnCommentClickListener {
        void onCommentClick(String commentId);
    }
}
