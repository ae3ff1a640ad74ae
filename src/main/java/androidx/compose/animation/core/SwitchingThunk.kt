/*
 * Runs one action picked by the integer kind fixed at construction, casting the stored payload to
 * the type that action expects. Kinds 0 to 20 have their own branches, and any other value falls
 * through to the final HTTP/2 branch. Most branches forward to one call. The longer ones build and
 * restore a navigation controller for a NavHostFragment, enqueue a work continuation after a cycle
 * check, and cancel and reschedule system jobs. The class keeps no state besides kind and payload.
 * Each invoke repeats its action's side effects, and a payload of the wrong type fails at the cast
 * with a ClassCastException.
 */
package androidx.compose.animation.core

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.os.Build
import android.os.Bundle

import androidx.compose.foundation.text.input.internal.selection.TextFieldMagnifierKt
import androidx.compose.foundation.text.input.internal.selection.TextFieldMagnifierNodeImpl28
import androidx.compose.material.ripple.AndroidRippleNode
import androidx.compose.material3.internal.FloatProducer
import androidx.compose.runtime.SnapshotMutableStateImpl
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.node.DrawModifierNodeKt
import androidx.compose.ui.platform.SavedStateRegistryOwnerImpl
import androidx.compose.ui.text.platform.style.ShaderBrushSpan
import androidx.compose.ui.text.style.TextForegroundStyle
import androidx.compose.ui.unit.IntSize
import androidx.core.os.BundleCompat
import androidx.lifecycle.SavedStateHandleSupport
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavBackStackEntryState
import androidx.navigation.NavControllerViewModel
import androidx.navigation.NavControllerViewModelKt
import androidx.navigation.NavDeepLink
import androidx.navigation.NavHostController
import androidx.navigation.NavInflater
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateReader
import androidx.savedstate.SavedStateReaderKt
import androidx.savedstate.SavedStateRegistryOwner
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkContinuationImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.background.systemjob.JobSchedulerExtKt
import androidx.work.impl.background.systemjob.SystemJobScheduler
import androidx.work.impl.utils.EnqueueRunnable
import androidx.work.impl.utils.EnqueueUtilsKt

import com.jalbevel.blesdk.ble.BluetoothPeripheralManager
import com.google.firebase.sessions.UuidGenerator

import java.io.IOException
import java.security.cert.X509Certificate

import kotlin.reflect.KType

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.ContextAwareKt
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.SerialDescriptorsKt
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptorKt

import okhttp3.Handshake
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection

// Runs one of several small actions, chosen by kind, on the given payload.
class SwitchingThunk1(@JvmField val kind: Int, @JvmField val payload: Any?) : Function0<Any?> {

    /**
     * Each branch returns its own result: a value, Unit for side-effect-only branches, or null
     * (kind 14 only). Callers must know the kind to interpret the Any? they get back.
     */
    override fun invoke(): Any? {
        when (kind) {
            // Only the payload's coroutineContext is passed on. The scope itself is not kept.
            0 -> return SuspendAnimationKt.i((payload as CoroutineScope).coroutineContext)
            // Kinds 1 and 5 return the payload after checking its type, so a mismatched payload
            // fails here rather than later in the caller.
            1 -> return payload as Rect
            2 -> {
                val holder = payload as TextFieldMagnifierNodeImpl28
                // When holder.t is false, the branch throws NullPointerException before any
                // magnifier position is computed.
                if (!holder.t) {
                    throw NullPointerException()
                }
                // The IntSize is read through the snapshot state, so a call inside a snapshot
                // observer records a read of holder.u.
                val center = TextFieldMagnifierKt.a(holder.q, holder.r, holder.s, ((holder.u as SnapshotMutableStateImpl<*>).value as IntSize).a)
                // The computed center comes back as a packed value and is wrapped in an Offset,
                // just as kind 14 reads Size as a packed value.
                return Offset(center)
            }
            3 -> {
                val node = payload as AndroidRippleNode
                // The node is passed along and the branch returns Unit, so only the side effect
                // matters to callers.
                DrawModifierNodeKt.a(node)
                return Unit
            }
            4 -> {
                // Produced values at or above 1.0 give full alpha. For example, 1.0 or 1.5 yields
                // 1.0, while 0.99 yields 0.3.
                val isLevel1 = (payload as FloatProducer).invoke() >= 1.0f
                val expandedAlpha = 1.0f
                val collapsedAlpha = 0.3f
                return if (isLevel1) expandedAlpha else collapsedAlpha
            }
            5 -> return payload as TextForegroundStyle
            // Forwards the owner unchanged and returns whatever SavedStateHandleSupport.c
            // produces.
            6 -> return SavedStateHandleSupport.c(payload as ViewModelStoreOwner)
            7 -> {
                // Creates the host's NavController and restores its saved navigation state.
                val fragment = payload as NavHostFragment
                // This check must come first, because every later step needs this context for the
                // controller and the saved state's class loader.
                val localContext = fragment.g() ?: throw IllegalStateException("NavController cannot be created before the fragment is attached")
                val navController = NavHostController(localContext)
                val internalImpl = navController.b
                val lifecycleObserver = internalImpl.s
                val navigatorProvider = internalImpl.t
                // The observer is detached from the previous owner before it is attached to this
                // fragment, so it is never registered on two lifecycles. It is skipped entirely
                // when the fragment is already the owner.
                if (fragment != internalImpl.o) {
                    internalImpl.o?.lifecycle?.c(lifecycleObserver)
                    internalImpl.o = fragment
                    fragment.g0.a(lifecycleObserver)
                }
                val viewModelStore = fragment.viewModelStore
                val factory = NavControllerViewModelKt.a
                val extras = CreationExtras.Empty
                // The view model comes from the fragment's own store and replaces internalImpl.p
                // only when it differs. Replacing it throws once internalImpl.f is non-empty, so
                // this step has to run before any graph is set below.
                if (internalImpl.p != ViewModelProvider.create(viewModelStore, factory, extras)[NavControllerViewModel::class]) {
                    if (!internalImpl.f.isEmpty()) {
                        throw IllegalStateException("ViewModelStore should be set before setGraph call")
                    }
                    internalImpl.p = ViewModelProvider.create(viewModelStore, factory, extras)[NavControllerViewModel::class]
                }
                // The dialog navigator is registered before the fragment navigator. Both use the
                // fragment's child fragment manager, so both kinds of destinations live inside
                // this host.
                navigatorProvider.addNavigator(createDialogNavigator(fragment))
                val fragmentContext = fragment.J()
                val fragmentManager = fragment.childFragmentManager
                val containerId = fragment.x
                // Container ids of 0 and -1 are both replaced by the library's default host
                // container id. For example, a fragment with x == -1 gets
                // nav_host_fragment_container, while x == 42 keeps 42.
                val resolvedContainerId = if (containerId == 0 || containerId == -1) androidx.navigation.fragment.R.id.nav_host_fragment_container else containerId
                navigatorProvider.addNavigator(FragmentNavigator(fragmentContext, fragmentManager, resolvedContainerId))
                // When this lookup returns null, the whole restore block is skipped and the
                // controller starts without navigator state, back stack or saved stacks.
                val navState = fragment.k0.b.a("android-support-nav:fragment:navControllerState")
                if (navState != null) {
                    // The class loader is set before any parcelable is read, so nested bundles can
                    // be unparcelled with this app's classes.
                    navState.setClassLoader(localContext.classLoader)
                    // A missing key clears internalImpl.d instead of leaving an earlier value in
                    // place.
                    internalImpl.d = if (navState.containsKey("android-support-nav:controller:navigatorState")) SavedStateReader.i("android-support-nav:controller:navigatorState", navState) else null
                    if (navState.containsKey("android-support-nav:controller:backStack")) {
                        val savedBackStack = BundleCompat.c(navState, "android-support-nav:controller:backStack", Bundle::class.java)
                        // A key that is present but cannot be read as a bundle array is treated as
                        // an error, not as an empty back stack.
                        if (savedBackStack == null) {
                            SavedStateReaderKt.a("android-support-nav:controller:backStack")
                            throw NullPointerException()
                        }
                        internalImpl.e = savedBackStack.toTypedArray()
                    } else {
                        internalImpl.e = null
                    }
                    // Clearing first means the saved stacks restored below fully replace any
                    // earlier entries.
                    internalImpl.n.clear()
                    if (navState.containsKey("android-support-nav:controller:backStackDestIds") && navState.containsKey("android-support-nav:controller:backStackIds")) {
                        val destIds = SavedStateReader.g("android-support-nav:controller:backStackDestIds", navState)
                        val ids = SavedStateReader.l("android-support-nav:controller:backStackIds", navState)
                        var i = 0
                        // Destination ids and back-stack ids are paired by position, with i
                        // advancing in step with destIds. An empty id string is stored as null for
                        // that destination.
                        for (destId in destIds) {
                            internalImpl.m.put(destId, if (ids.get(i++) != "") ids.get(i - 1) as String else null)
                        }
                    }
                    if (navState.containsKey("android-support-nav:controller:backStackStates")) {
                        val backStackStates = SavedStateReader.l("android-support-nav:controller:backStackStates", navState)
                        for (backStackState in backStackStates) {
                            val id = backStackState as String
                            // Ids listed without their own per-id entry are skipped silently. Each
                            // one found becomes a deque that keeps the saved order.
                            if (navState.containsKey("android-support-nav:controller:backStackStates:$id")) {
                                val stateKey = "android-support-nav:controller:backStackStates:$id"
                                val savedStates = BundleCompat.c(navState, stateKey, Bundle::class.java)
                                if (savedStates == null) {
                                    SavedStateReaderKt.a(stateKey)
                                    throw NullPointerException()
                                }
                                val states = ArrayDeque<NavBackStackEntryState>(savedStates.size)
                                for (savedState in savedStates) {
                                    states.addLast(NavBackStackEntryState(savedState as Bundle))
                                }
                                internalImpl.n.put(id, states)
                            }
                        }
                    }
                    val started = navState.getBoolean("android-support-nav:controller:deepLinkHandled", false)
                    var deepLinkHandled: Boolean? = started
                    // Reading with default false and then default true tells a stored false apart
                    // from a missing key. Both cases end up as false on the controller.
                    if (!started && navState.getBoolean("android-support-nav:controller:deepLinkHandled", true)) {
                        deepLinkHandled = null
                    }
                    navController.e = deepLinkHandled ?: false
                }
                // A provider for the controller is registered under the same key it was restored
                // from, so the state can be written again the next time the fragment saves.
                fragment.k0.b.c("android-support-nav:fragment:navControllerState", SavedStateRegistryOwnerImpl(1, navController))
                val graphState = fragment.k0.b.a("android-support-nav:fragment:graphId")
                if (graphState != null) {
                    // A restored graph id overrides whatever q0 held before.
                    fragment.q0 = graphState.getInt("android-support-nav:fragment:graphId")
                }
                fragment.k0.b.c("android-support-nav:fragment:graphId", SavedStateRegistryOwnerImpl(2, fragment))
                val graphId = fragment.q0
                val navInflater = navController.h
                // The graph id restored above takes precedence. Only when it is 0 are the
                // fragment's arguments consulted, and when they give 0 as well, no graph is set.
                if (graphId != 0) {
                    internalImpl.p((navInflater.value as NavInflater).b(graphId), null)
                } else {
                    val startDestId = if (fragment.g != null) fragment.g!!.getInt("android-support-nav:fragment:graphId") else 0
                    val startDestArgs = if (fragment.g != null) fragment.g!!.getBundle("android-support-nav:fragment:startDestinationArgs") else null
                    if (startDestId != 0) {
                        internalImpl.p((navInflater.value as NavInflater).b(startDestId), startDestArgs)
                    }
                }
                return navController
            }
            8 -> {
                val builder = NavDeepLink.Builder()
                // Only the builder's first field is set from the string payload. The other two
                // fields are passed to the NavDeepLink constructor as the builder left them.
                builder.a = payload as String
                return NavDeepLink(builder.a, builder.b, builder.c)
            }
            9 -> {
                val registry = payload as SavedStateRegistryOwner
                // The Recreator is attached as a lifecycle observer and receives the same owner it
                // observes.
                registry.lifecycle.a(Recreator(registry))
                return Unit
            }
            10 -> {
                // Refuses continuations with cycles, then enqueues the work and schedules it if needed.
                val runnable = payload as WorkContinuationImpl
                val workManager = runnable.a
                val workSpecIds = HashSet<String>()
                workSpecIds.addAll(runnable.e)
                // The ids of this continuation's prerequisites are compared against its own work
                // ids. Any overlap means the continuation depends on itself.
                val prerequisiteIds = WorkContinuationImpl.b(runnable)
                val iterator = workSpecIds.iterator()
                var hasCycles = false
                while (true) {
                    if (!iterator.hasNext()) {
                        // This path runs only once the iterator is exhausted without a match, so
                        // no id was found in the prerequisites.
                        workSpecIds.removeAll(runnable.e)
                        hasCycles = false
                        break
                    }
                    if (prerequisiteIds.contains(iterator.next())) {
                        hasCycles = true
                        break
                    }
                }
                if (hasCycles) {
                    throw IllegalStateException("WorkContinuation has cycles ($runnable)")
                }
                val database = workManager.c
                val configuration = workManager.b
                // database.c opens the sequence that database.n and database.j close. The finally
                // block makes database.j run even when enqueuing throws.
                database.c()
                val needsScheduling = try {
                    EnqueueUtilsKt.a(database, configuration, runnable)
                    val scheduled = EnqueueRunnable.a(runnable)
                    database.n()
                    scheduled
                } finally {
                    database.j()
                }
                // Schedulers.b runs only when EnqueueRunnable.a returned true, after the database
                // work above has finished.
                if (needsScheduling) {
                    Schedulers.b(configuration, workManager.c, workManager.e)
                }
                return Unit
            }
            11 -> {
                // Cancels every pending system job, then reschedules the stored work.
                val workManager = payload as WorkManagerImpl
                val database = workManager.c
                val context = workManager.a
                // On API 34 and above, cancelAll is first called on the result of
                // JobSchedulerExtKt.b(context). The jobs listed below are then cancelled one by
                // one in all cases.
                if (Build.VERSION.SDK_INT >= 34) {
                    JobSchedulerExtKt.b(context).cancelAll()
                }
                val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler?
                val pendingJobs = SystemJobScheduler.d(context, jobScheduler)
                // A null or empty job list skips cancellation and goes straight to the database
                // call and rescheduling.
                if (pendingJobs != null && !pendingJobs.isEmpty()) {
                    for (job in pendingJobs) {
                        SystemJobScheduler.b(jobScheduler, (job as JobInfo).id)
                    }
                }
                // The database call runs before Schedulers.b, so scheduling only sees stored work
                // after that step.
                database.v().C()
                Schedulers.b(workManager.b, database, workManager.e)
                return Unit
            }
            // Returns whatever clearHandler returns for the payload manager.
            12 -> return BluetoothPeripheralManager.clearHandler(payload as BluetoothPeripheralManager)
            // Each call draws a new value from the generator and returns it as a string.
            13 -> return (payload as UuidGenerator).next().toString()
            14 -> {
                val brush = payload as ShaderBrushSpan
                // No shader is produced for a size equal to this constant or one for which Size.e
                // is true. The function returns null instead of calling brush.a.b.
                if (((brush.c as SnapshotMutableStateImpl<*>).value as Size).a == 9205357640488583168L || Size.e(((brush.c as SnapshotMutableStateImpl<*>).value as Size).a)) {
                    return null
                }
                return brush.a.b(((brush.c as SnapshotMutableStateImpl<*>).value as Size).a)
            }
            // The iterator walks the payload array itself, so later changes to the array show up
            // in the iteration.
            15 -> return (payload as Array<*>).iterator()
            // Returns the payload unchanged, with no cast.
            16 -> return payload
            17 -> {
                val polySerializer = payload as PolymorphicSerializer<*>
                // The descriptor has open polymorphic kind, no type parameters, and a builder
                // action that is handed the same serializer. ContextAwareKt.b then combines it
                // with polySerializer.a.
                return ContextAwareKt.b(SerialDescriptorsKt.d("kotlinx.serialization.Polymorphic", PolymorphicKind.OPEN, emptyArray<SerialDescriptor>(), SwitchingAction(20, polySerializer)), polySerializer.a)
            }
            // Only the first type in the list is used, and an empty list throws
            // IndexOutOfBoundsException.
            18 -> return (payload as ArrayList<KType>).get(0).g()
            19 -> {
                val descriptor = payload as SerialDescriptorImpl
                // The descriptor is passed along with its own j field.
                return PluginGeneratedSerialDescriptorKt.a(descriptor, descriptor.j)
            }
            20 -> {
                val peer = (payload as Handshake).a()
                // Capacity matches the peer list when it is a Collection and falls back to 10
                // otherwise. For example, a chain of 3 certificates allocates 3 slots.
                val certificates = ArrayList<X509Certificate>(if (peer is Collection<*>) peer.size else 10)
                for (cert in peer) {
                    // Each element is cast, so a non-X509 certificate throws ClassCastException
                    // and no partial list is returned.
                    certificates.add(cert as X509Certificate)
                }
                return certificates
            }
            else -> {
                // Any kind outside 0 to 20, including negatives, lands here.
                val connection = payload as Http2Connection
                try {
                    connection.w.f(2, 0, false)
                } catch (e: IOException) {
                    // An IOException from the write is not rethrown. It is passed to connection.a
                    // with PROTOCOL_ERROR for both codes, and the branch still returns Unit.
                    connection.a(ErrorCode.PROTOCOL_ERROR, ErrorCode.PROTOCOL_ERROR, e)
                }
                return Unit
            }
        }
    }

    /**
     * Builds the dialog navigator from the same context and child fragment manager that the
     * FragmentNavigator uses in kind 7.
     */
    private fun createDialogNavigator(fragment: NavHostFragment): DialogFragmentNavigator {
        val localContext = fragment.J()
        val childFragmentManager = fragment.childFragmentManager
        return DialogFragmentNavigator(localContext, childFragmentManager)
    }
}
