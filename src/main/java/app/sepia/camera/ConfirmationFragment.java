/*
 * Shows a captured photo, loaded from the CAMERA_PHOTO_PATH argument and stretched beneath a frame
 * overlay. A pic_code of V selects the VIN overlay and enlarges the photo threefold; any other
 * code selects the generic frame at 1.1 times, the factors CameraFragment uses to enlarge its
 * preview.
 */
package app.sepia.camera;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dravaria.sepiav3.R;

public class ConfirmationFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_confirmation, container,
				false);
		ImageView imageView = (ImageView)view.findViewById(R.id.confirmation_image);
		ImageView imageViewOverlay = (ImageView)view.findViewById(R.id.confirmation_image_overlay);
		imageView.setImageURI(Uri.parse(getArguments().getString("CAMERA_PHOTO_PATH")));
		imageView.setScaleType(ScaleType.FIT_XY);
		
		imageViewOverlay.setScaleType(ScaleType.FIT_XY);
		int res;
		// pic_code must be present in the arguments, since equals is called on it directly.
		if (getArguments().getString("pic_code").equals("V"))
		{
			res = R.drawable.sepia_camera_vin;
			imageView.setScaleX(3.0f);
			imageView.setScaleY(3.0f);
		}
		else
		{
			res = R.drawable.frame;
			imageView.setScaleX(1.1f);
			imageView.setScaleY(1.1f);
		}
		
		imageViewOverlay.setImageResource(res);
		
		imageView.setVisibility(ViewGroup.VISIBLE);
		imageViewOverlay.setVisibility(ViewGroup.VISIBLE);
		return view;
	}
}
