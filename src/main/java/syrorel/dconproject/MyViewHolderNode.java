/*
 * Caches one node row's name, type and valve-count texts and its node-type image. NodeAdapter
 * builds one per inflated row and fills these in onBindViewHolder.
 */
package syrorel.dconproject;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class MyViewHolderNode extends RecyclerView.ViewHolder
{

    TextView nodeTV,typeTV,valveTV;
    ImageView nodeTypeImg;

    MyViewHolderNode(View itemView)
    {
        super(itemView);

        nodeTV = itemView.findViewById(R.id.nodeTVNodeID);
        typeTV = itemView.findViewById(R.id.typeTVNodeID);
        valveTV = itemView.findViewById(R.id.valveTVNodeID);
        nodeTypeImg = itemView.findViewById(R.id.nodeTypeImgNodeID);

    }
}
