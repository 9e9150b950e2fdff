/*
 * Defines every navigation target of the app as a singleton holding a route string, plus an
 * optional label and icon for screens shown with one. Routes are either literal names or templates
 * whose brace-wrapped segments, such as {id}, are placeholders rather than literal text. The
 * companion list picks out the subset of destinations kept as primary entries.
 */
package cn.selvolio.wushan.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Whatshot
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The private constructor lets only the objects declared inside this class create destinations.
 * Destinations that pass no label get an empty string, and those that pass no icon get the Home
 * icon.
 */
sealed class Destination private constructor(
    val route: String,
    val label: String = "",
    val icon: ImageVector = Icons.Outlined.Home
) {
    data object Home :
        Destination("home", "主页", Icons.Outlined.Home)

    data object Profile :
        Destination("profile", "我的", Icons.Outlined.Person)

    data object PrivacyScreen :
        Destination("privacyScreen")

    /**
     * This route has two placeholders, id and groupName, in that order.
     */
    data object TopicHomeScreen :
        Destination("topicHomeScreen/{id}/{groupName}")

    /**
     * This route has three placeholders in order: id, msgId and show.
     */
    data object TopicDetailScreen :
        Destination("topicDetailScreen/{id}/{msgId}/{show}")

    data object MyTopicScreen :
        Destination("myTopicScreen")

    data object Used :
        Destination("used")

    data object PubJob :
        Destination("pubJob")


    data object PubUsed :
        Destination("pubUsed")

    /**
     * The route here is "house", which does not repeat the object's name.
     */
    data object PubHouse :
        Destination("house")

    /**
     * This object has its own label and icon but is not part of the entries list below.
     */
    data object Add :
        Destination("add", "发布", Icons.Outlined.Add)

    data object PubHomeService :
        Destination("pubHomeService")

    data object HomeServiceDetail :
        Destination("homeserviceDetail/{id}")

    /**
     * This route has a single isLogin placeholder under the "set" prefix.
     */
    data object Settings :
        Destination("set/{isLogin}")

    data object AboutScreen :
        Destination("aboutScreen")

    data object FeedbackScreen :
        Destination("feedbackScreen")

    data object AgreementScreen :
        Destination("agreementScreen")

    data object BeiAnScreen :
        Destination("beianScreen")

    data object LoginUI :
        Destination("loginUI")

    data object PhoneLoginScreen :
        Destination("phoneLoginScreen")

    data object PasswordLogin :
        Destination("passwd")

    data object Group :
        Destination("groupScreen", "话题", Icons.Outlined.Forum)

    /**
     * This object is labeled and has an icon, yet it is also absent from entries.
     */
    data object Activities :
        Destination("activities", "发现", Icons.Outlined.Whatshot)

    data object ActivitiesDetail :
        Destination("activitiesDetail/{id}")

    data object AccountScreen :
        Destination("accountScreen")

    data object PubTopicScreen :
        Destination("pubTopicScreen/{id}")


    data object SearchScreen :
        Destination("searchScreen")

    data object SearchPageScreen :
        Destination("searchPageScreen/{keyword}")

    data object UserInfoScreen :
        Destination("userInfoScreen")

    data object UsedDetail :
        Destination("usedDetail/{id}")

    data object JobDetail :
        Destination("jobDetail/{id}")

    data object HouseDetail :
        Destination("houseDetail/{id}")

    data object PubAgriculture :
        Destination("agriculture")

    data object AgricultureDetail :
        Destination("agricultureDetail/{id}")

    data object PubActivitiesScreen :
        Destination("pubActivitiesScreen")

    data object TopicMessage :
        Destination("topMessage")

    data object MyPosts :
        Destination("myPosts")

    /**
     * This route shares the imagePath and initialText placeholders with the next route and differs
     * only by its prefix.
     */
    data object Text2ImageSelectionScreen :
        Destination("text2ImageSelectionScreen/{imagePath}/{initialText}")

    data object Text2ImageScreen :
        Destination("text2ImageScreen/{imagePath}/{initialText}")

    data object Text2ImageGenerateScreen :
        Destination("text2ImageGenerateScreen")

    data object PublishScreen :
        Destination("publishScreen")

    data object SendSmsScreen :
        Destination("sendSmsScreen")

    data object ResetPasswordScreen :
        Destination("resetPasswordScreen")

    companion object {
        // Only Home, Group and Profile are listed, in that order, so any other labeled destination
        // needs separate handling.
        val entries: List<Destination> = listOf(Home, Group, Profile)
    }
}
