/*
 * Preview tab that only hosts RecentFileFragment in its child container. It requires the host
 * activity to implement its empty listener interface.
 */
package cn.briroza.p7zip.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.briroza.p7zip.R;

/**
 * 预览页：在子容器中显示最近文件列表
 */
public class FilePreviewFragment extends Fragment {

    private FragmentInteractionListener listener;

    public FilePreviewFragment() {
    }

    public static FilePreviewFragment newInstance() {
        FilePreviewFragment fragment = new FilePreviewFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            // Fails before any view is built. RecentFileFragment, added as a child, receives the
            // same activity in its own onAttach and checks its own interface, so the host needs
            // both.
            throw new RuntimeException(context.toString()
                    + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The RecentFileFragment added next is tagged with its simple class name and committed
        // asynchronously, so the list appears after this view is returned.
        View view = inflater.inflate(R.layout.fragment_file_preview, container, false);
        // 最近文件列表放入子容器
        getChildFragmentManager().beginTransaction()
                .add(R.id.preview_container, new RecentFileFragment(), RecentFileFragment.class.getSimpleName())
                .commit();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * 宿主Activity必须实现此接口
     */
    public interface FragmentInteractionListener {
    }
}
