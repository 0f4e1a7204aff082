package com.dorvaren.asked.dto.member;

import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.post.PostDTO;

import java.util.List;

/**
 * Custom model a screen returns under the "sync" extra so the screens below it can catch up:
 * a follow change and the posts changed there.
 */
public class MainSyncModel extends CoreModel {

    private static final long serialVersionUID = -3026239342489546536L;

    /**
     * Null means the follow state did not change; any non-null value means it did.
     */
    private Boolean isFollow;
    private List<PostDTO> posts;

    public Boolean isFollow() {
        return isFollow;
    }

    public void setFollow(Boolean follow) {
        isFollow = follow;
    }

    public List<PostDTO> getPosts() {
        return posts;
    }

    public void setPosts(List<PostDTO> posts) {
        this.posts = posts;
    }
}
