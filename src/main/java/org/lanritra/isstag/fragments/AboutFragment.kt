/*
 * Shows a static about screen: onCreateView inflates the view binding and stores it in binding,
 * and onViewCreated then fills the info and author text views with fixed literals, so binding must
 * be set before onViewCreated runs.
 */
package org.lanritra.isstag.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.lanritra.isstag.databinding.FragmentAboutBinding

class AboutFragment : Fragment() {

    private lateinit var binding: FragmentAboutBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FragmentAboutBinding.inflate(inflater, container, false).also {
            binding = it
        }.root

    @SuppressLint
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.run {
            tvFaInfo.text = "1.0"
            tvFaAuthor.text = ""
        }
    }

}
