/*
 * Serializable set of public fields for one reward task, read by BountyTaskAdapter to draw a list
 * row. Several fields start with preset defaults that hold until something overwrites them.
 */
package com.elvelin.framework.bountytask.activity.newtask.entity;

import com.elvelin.framework.bountytask.entity.JoinDetails;

import java.io.Serializable;
import java.util.List;

public class RewardTaskEntity implements Serializable {
         public long id ;
         public String title ;
         public String icon ;
         public String reward_type = "0" ;
         public double amount ;
         public int is_sales;
         public String d_id ;
         public String last_did ;
         public double task_amount ;
         public String content ;
         public int type ;
         public int state ;
         public String mobile ;
         public String client_type = "10" ;
         /**
          * BountyTaskAdapter calls t_type.equals, so the "0" default keeps this non-null; "1"
          * marks a multi-task row there.
          */
         public String t_type = "0" ;
         public int img_count = 6 ;
         public String begin_time ;
         public String end_time ;
         public int is_auto = 1 ;
         public int task_number;
         public int surplus_number;
         /**
          * BountyTaskAdapter turns this into a float for the row's rating bar, so 3.5 becomes
          * rating 3.5f.
          */
         public double hots ;
         public int pay_status;
         public String create_time ;
         public String content_img ;
         public String reward_str ;
         public int task_state ;
         public String task_type_name ;
         public int min_num_img;
         public int join_count ;
         /**
          * BountyTaskAdapter calls size() on this list, so it must not be null; when the list is
          * empty, the adapter passes join_count to UserAdapter instead.
          */
         public List<JoinDetails> join_detail ;
         public String reward_name ;
         public List<ImgEntity> iconList ;
         public List<ImgEntity> img_str ;
         
         public String review_content;
         public int review_status ;
         
         public int join_state;
         public int receive_state;
         public int p_count ;
         public int receive_count ;
}
